package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.Texture;

public class GameScreen extends Scene {

	public GActivity activity;

	/**
	 * 150 rows, the same length as active, catTimes and the other 150-long arrays. An index of 150
	 * or more throws.
	 */
	public short[][] catData = new short[150][9];
	/**
	 * Only the outer array exists, and each row is null until assigned. The same holds for
	 * catImgIds and bgLayers.
	 */
	public String[][] catNames = new String[18][];
	public short[][] catImgIds = new short[18][];
	public int[] catIds = new int[320];
	/**
	 * Empty until reassigned, so any index throws ArrayIndexOutOfBoundsException.
	 */
	public AnimationPlayer2[] anims = {};
	public String[] labelTexts = {};
	/**
	 * The outer length is 0, so this initializer never creates an inner byte[2].
	 */
	public byte[][] byteGrid = new byte[0][2];
	public  short[] itemCosts=new short[32];
	public short[] itemLevels={0,3,1,2};
	public String[] itemTitles=new String[12];
	public Texture[] images=new Texture[320];
	public NekoSprite[] animators = new NekoSprite[3];
	public NekoSprite [] animations2 = new NekoSprite[111];
	public NekoSprite [] animations3 = new NekoSprite[150];
	public Texture[] catImages = new Texture [46];
	public int[][][] bgLayers = new int[1][][];
	public int[][][] layouts = new int[3][17][2];
	public int[][] offsets = new int[3][4];
	public String[] catNames2=new String[90];
	public int[] counters = new int[19];
	public long[] timestamps = new long[2];
	public String[] captions=new String[1];
	public boolean update = false;
	public boolean ready = false;
	public boolean isDone = false;

	public String[] itemNames = new String[300];
	public boolean[] collectable = new boolean[300];
	public int[] imageIndex = new int[300];
	public String[][] descriptions = new String[300][2];
	public int[] animGroups = new int[300];
	public int[][] animFrames = new int[300][3];
	public byte[] eventKinds = new byte[300];
	public byte[] eventFlags = new byte[300];
	public int[][] goodsTypes = new int[210][10];
	public int[] idleTimes = new int[210];
	public int[] itemIds = new int[200];
	public int[] rowSizes = new int[200];
	public int[] rowCounts = new int[200];
	public int[][][] goodsFrames = new int[200][6][3];
	public int[] goodsVariants = new int[200];
	public int[] fieldX = new int[45];
	public Texture[] itemImages = new Texture[103];
	public Texture[] backgroundImages = new Texture[103];
	public int[] itemIds2 = new int[200];
	public int[] itemCounts = new int[200];
	public boolean[] isGold = new boolean[200];
	public int[] animFrame = new int[200];
	public int[] animSpeed = new int[200];
	public int[] animStart = new int[200];
	public int[] animEnd = new int[200];
	public int[] hitW = new int[200];
	public int[] hitH = new int[200];
	public int[] hitX = new int[200];
	public int[] hitY = new int[200];
	public boolean[] active = new boolean[150];
	public String[] nameStrings = new String[150];
	public String[] catBreeds = new String[150];
	public String[] catNames3 = new String[150];
	public String[] nekoNames = new String[150];
	public short[] frameIds = new short[150];
	public short[] imageIds = new short[150];
	public short[] catWeights = new short[150];
	public short[] catSpriteIndex = new short[150];
	public short[] counts = new short[150];
	public short[] maxCounts = new short[150];
	public short[][] statTable = new short[150][6];
	public int[] catLevels = new int[6];
	public short[][] catMap = new short[150][200];
	public int[] catSlots = new int[200];
	public int[][] albumBits = new int[150][2];
	public long[] catTimes = new long[150];
	public int[] albumCounts = new int[150];
	public short[][] catSubTable = new short[100][4];
	public int[][] optionIds = new int[30][64];
	public String[][] labels = new String[30][64];
	public boolean[][] enabled = new boolean[30][64];
	public int[][] optionHeights = new int[30][64];
	public int[][] imageIndices = new int[30][64];
	public int[] roomFlags = new int[30];
	int[] panoramaOffsets = new int[3];
	int[] menuIds = new int[50];
	String[] giftNames = new String[50];
	String[] goodsDescriptions = new String[50];
	int[] giftFrameIds = new int[50];
	int[] itemIds3 = new int[50];
	int[] giftTypeIds = new int[50];
	int[] indexRef = new int[50];
	boolean[] menuVisible = new boolean[50];
	int[][] eventDates = new int[100][3];
	boolean confirming = false;
	boolean loaded3 = false;
	boolean dirty2 = false;
	boolean busy = false;
	int lastIndex = 0;
	int currentSlot = 0;
	String[] labels2 = new String[5];
	int[] dialogIds = new int[5];
	String statusText = "";
	private boolean[] animating = new boolean[2];
	/** RGB色 */
	public int []colorPalette=new int[]{ 0,0xFFFFFF,0xFF0000,0x0000ff,0x2DC92D,0xffff00,0x00B4FF,0xFF0AF0,0xF064F0,0xF00AF0,0x808080,0x82264D,0xFFA300};
	private boolean faceLoaded = false;
	boolean flashPending = false;
	private boolean finished = false;
	/**
	 * Twelve consecutive values from 43 to 54, one per name in each list of backgroundImageNames.
	 */
	private int[] backgroundParts={43,44,45,46,47,48,49,50,51,52,53,54};
	/**
	 * Shaped [2][5][12]. The second outer group repeats the first with an "_s" part added to each
	 * name. Each list holds 12 names numbered 00 to 11, as many as backgroundParts has entries.
	 */
	private String[][][] backgroundImageNames ={{
		{
			"sysimg_haikei_00","sysimg_haikei_01","sysimg_haikei_02","sysimg_haikei_03",
			"sysimg_haikei_04", "sysimg_haikei_05", "sysimg_haikei_06",
			"sysimg_haikei_07", "sysimg_haikei_08", "sysimg_haikei_09",
			"sysimg_haikei_10", "sysimg_haikei_11"
		},
		{
			"sysimg_haikei_snow_00", "sysimg_haikei_snow_01",
			"sysimg_haikei_snow_02", "sysimg_haikei_snow_03",
			"sysimg_haikei_snow_04", "sysimg_haikei_snow_05",
			"sysimg_haikei_snow_06", "sysimg_haikei_snow_07",
			"sysimg_haikei_snow_08", "sysimg_haikei_snow_09",
			"sysimg_haikei_snow_10", "sysimg_haikei_snow_11", },
		{
			"sysimg_haikei_wa_00", "sysimg_haikei_wa_01",
			"sysimg_haikei_wa_02", "sysimg_haikei_wa_03",
			"sysimg_haikei_wa_04", "sysimg_haikei_wa_05",
			"sysimg_haikei_wa_06", "sysimg_haikei_wa_07",
			"sysimg_haikei_wa_08", "sysimg_haikei_wa_09",
			"sysimg_haikei_wa_10", "sysimg_haikei_wa_11", },
		{
			"sysimg_haikei_yo_00",  "sysimg_haikei_yo_01", "sysimg_haikei_yo_02",
			"sysimg_haikei_yo_03", "sysimg_haikei_yo_04", "sysimg_haikei_yo_05",
			"sysimg_haikei_yo_06", "sysimg_haikei_yo_07", "sysimg_haikei_yo_08",
			"sysimg_haikei_yo_09", "sysimg_haikei_yo_10", "sysimg_haikei_yo_11", },
		{
			"sysimg_haikei_mo_00", "sysimg_haikei_mo_01",
			"sysimg_haikei_mo_02", "sysimg_haikei_mo_03",
			"sysimg_haikei_mo_04", "sysimg_haikei_mo_05",
			"sysimg_haikei_mo_06", "sysimg_haikei_mo_07",
			"sysimg_haikei_mo_08", "sysimg_haikei_mo_09",
			"sysimg_haikei_mo_10", "sysimg_haikei_mo_11", },
	},
	{
		{
			"sysimg_haikei_s_00", "sysimg_haikei_s_01","sysimg_haikei_s_02",
			"sysimg_haikei_s_03", "sysimg_haikei_s_04", "sysimg_haikei_s_05",
			"sysimg_haikei_s_06", "sysimg_haikei_s_07", "sysimg_haikei_s_08",
			"sysimg_haikei_s_09", "sysimg_haikei_s_10", "sysimg_haikei_s_11", },
		{
			"sysimg_haikei_s_snow_00", "sysimg_haikei_s_snow_01",
			"sysimg_haikei_s_snow_02", "sysimg_haikei_s_snow_03",
			"sysimg_haikei_s_snow_04", "sysimg_haikei_s_snow_05",
			"sysimg_haikei_s_snow_06", "sysimg_haikei_s_snow_07",
			"sysimg_haikei_s_snow_08", "sysimg_haikei_s_snow_09",
			"sysimg_haikei_s_snow_10", "sysimg_haikei_s_snow_11", },
		{
			"sysimg_haikei_wa_s_00", "sysimg_haikei_wa_s_01",
			"sysimg_haikei_wa_s_02", "sysimg_haikei_wa_s_03",
			"sysimg_haikei_wa_s_04", "sysimg_haikei_wa_s_05",
			"sysimg_haikei_wa_s_06", "sysimg_haikei_wa_s_07",
			"sysimg_haikei_wa_s_08", "sysimg_haikei_wa_s_09",
			"sysimg_haikei_wa_s_10", "sysimg_haikei_wa_s_11", },
		{
			"sysimg_haikei_yo_s_00", "sysimg_haikei_yo_s_01",
			"sysimg_haikei_yo_s_02", "sysimg_haikei_yo_s_03",
			"sysimg_haikei_yo_s_04", "sysimg_haikei_yo_s_05",
			"sysimg_haikei_yo_s_06", "sysimg_haikei_yo_s_07",
			"sysimg_haikei_yo_s_08", "sysimg_haikei_yo_s_09",
			"sysimg_haikei_yo_s_10", "sysimg_haikei_yo_s_11", },
		{
			"sysimg_haikei_mo_s_00", "sysimg_haikei_mo_s_01",
			"sysimg_haikei_mo_s_02", "sysimg_haikei_mo_s_03",
			"sysimg_haikei_mo_s_04", "sysimg_haikei_mo_s_05",
			"sysimg_haikei_mo_s_06", "sysimg_haikei_mo_s_07",
			"sysimg_haikei_mo_s_08", "sysimg_haikei_mo_s_09",
			"sysimg_haikei_mo_s_10", "sysimg_haikei_mo_s_11", },
	}};
	private int[] gridSize={8,6,3,3,3,3};
	private int[] ring={0,98,1,2,96,90};
	private int[] sizes ={9,11};
	private boolean busyA;
	private boolean busyB = false;
	private int [][] layoutPairs={
			{0xE8, 0x30}, {0xE5, 0x03}, {0xE3, 0x05}, {0xEE, 0x06}, {0xEB, 0x09}, {0xEA, 0x04}, {0xEF, 0x07}, {0xE9, 0x1A}, {0xED, 0x2F}
	};
	/**
	 * Every group ends with a one-element {-1} row, so a reader has to stop on a leading -1.
	 * Indexing [1] on that row throws. Seven of the ten groups hold only this terminator.
	 */
	private int [][][] layoutTriples={
			{
					{0xF1, 0x02},
					{0xDF, 0x31},
					{0xF0, 0x23},
					{-1}
			},
			{
					{-1}
			},
			{
					{-1}
			},
			{
					{-1}
			},
			{
					{-1}
			},
			{
					{-1}
			},
			{
					{-1}
			},
			{
					{-1}
			},
			{
					{0xE4, 0x08},
					{0xF2, 0x25},
					{-1}
			},
			{
					{0xE4, 0x08},
					{0xF2, 0x25},
					{0xE7, 0x2c},
					{-1}
			}
	};
	private boolean adviceShown=false;
	private int holdFrames=0;
	private boolean changed=false;
	/**
	 * Starts at -1, outside every array index, unlike the 0 default of most int fields; fadeStart
	 * and fadeEnd do the same.
	 */
	private int currentId=-1;
	/**
	 * Each row is a permutation of 0x00 to 0x0D, so every value from 0 to 13 appears exactly once
	 * per row.
	 */
	private int[][] layoutTable={
			{0x07, 0x04, 0x0A, 0x0B, 0x0D, 0x0C, 0x01, 0x08, 0x09, 0x02, 0x03, 0x06, 0x05, 0x00},
			{0x04, 0x01, 0x02, 0x03, 0x06, 0x08, 0x07, 0x0A, 0x0B, 0x0D, 0x09, 0x0C, 0x05, 0x00},
			{0x01, 0x04, 0x02, 0x03, 0x06, 0x08, 0x09, 0x0A, 0x0C, 0x05, 0x0D, 0x07, 0x0B, 0x00},
			{0x07, 0x01, 0x08, 0x09, 0x0C, 0x04, 0x0A, 0x0B, 0x0D, 0x00, 0x05, 0x02, 0x03, 0x06}
	};
	/**
	 * Shaped [4][14][4], matching the four rows of 14 in layoutTable, counts2 and patterns. In
	 * every group, entries 0 and 7 shift their second pair by +15 and +20 from the first (1060,840
	 * becomes 1075,860). Every other entry repeats its first pair.
	 */
	private int[][][] anchorTable={
			{
					{1060,840,1075,860,},
					{950,420,950,420,},
					{1270,540,1270,540,},
					{1140,680,1140,680,},
					{1230,390,1230,390,},
					{1390,820,1390,820,},
					{1190,590,1190,590,},
					{591,381,606,401,},
					{726,597,726,597,},
					{589,771,589,771,},
					{226,559,226,559,},
					{414,662,414,662,},
					{221,824,221,824,},
					{334,585,334,585,}
			},
			{
					{349,853,364,873,},
					{225,435,225,435,},
					{600,564,600,564,},
					{378,677,378,677,},
					{662,227,662,227,},
					{1019,817,1019,817,},
					{477,589,477,589,},
					{862,529,877,549,},
					{956,459,956,459,},
					{736,698,736,698,},
					{1343,487,1343,487,},
					{1106,604,1106,604,},
					{1342,744,1342,744,},
					{1261,516,1261,516,}
			},
			{
					{1077,866,1092,886,},
					{1045,176,1045,176,},
					{1294,644,1294,644,},
					{1220,770,1220,770,},
					{1384,281,1384,281,},
					{800,785,800,785,},
					{1264,671,1264,671,},
					{210,792,225,812,},
					{454,470,454,470,},
					{220,529,220,529,},
					{723,650,723,650,},
					{499,882,499,882,},
					{309,697,309,697,},
					{742,690,742,690,}
			},
			{
					{783,649,798,669,},
					{1281,328,1281,328,},
					{1280,659,1280,659,},
					{1098,794,1098,794,},
					{894,532,894,532,},
					{776,800,776,800,},
					{1189,703,1189,703,},
					{543,170,558,190,},
					{1002,368,1002,368,},
					{659,369,659,369,},
					{488,519,488,519,},
					{245,628,245,628,},
					{405,337,405,337,},
					{349,551,349,551,}
			}
	};
	private int[][] counts2={
			{0x03,0x00,0x01,0x01,0x00,0x00,0x02,0x03,0x00,0x00,0x01,0x01,0x00,0x02},
			{0x03,0x00,0x01,0x01,0x00,0x00,0x02,0x03,0x00,0x00,0x01,0x01,0x00,0x02},
			{0x03,0x00,0x01,0x01,0x00,0x01,0x02,0x03,0x00,0x00,0x01,0x00,0x00,0x02},
			{0x03,0x00,0x01,0x01,0x00,0x00,0x02,0x03,0x00,0x00,0x01,0x01,0x00,0x02}
	};
	/**
	 * The first number of each entry counts the values after it: {0x03,0x02,0x03,0x06} holds
	 * three. Row 2 differs from the other rows at positions 5, 11 and 13, and counts2 row 2
	 * differs at positions 5 and 11.
	 */
	private int[][][] patterns={
			{
					{0x01,0x00}, {0x01,0x01}, {0x02,0x02,0x06}, {0x02,0x03,0x06}, {0x01,0x04}, {0x01,0x05}, {0x03,0x02,0x03,0x06}, {0x01,0x07}, {0x01,0x08},
					{0x01,0x09}, {0x02,0x0a,0x0d}, {0x02,0x0b,0x0d}, {0x01,0x0c}, {0x03,0x0a,0x0b,0x0d}
			},
			{
					{0x01,0x00}, {0x01,0x01}, {0x02,0x02,0x06}, {0x02,0x03,0x06}, {0x01,0x04}, {0x01,0x05}, {0x03,0x02,0x03,0x06}, {0x01,0x07}, {0x01,0x08},
					{0x01,0x09}, {0x02,0x0a,0x0d}, {0x02,0x0b,0x0d}, {0x01,0x0c}, {0x03,0x0a,0x0b,0x0d}
			},
			{
					{0x01,0x00}, {0x01,0x01}, {0x02,0x02,0x06}, {0x02,0x03,0x06}, {0x01,0x04}, {0x02,0x05,0x0d}, {0x03,0x02,0x03,0x06}, {0x01,0x07}, {0x01,0x08},
					{0x01,0x09}, {0x02,0x0a,0x0d}, {0x01,0x0b}, {0x01,0x0c}, {0x03,0x05,0x0a,0x0d}
			},
			{
					{0x01,0x00}, {0x01,0x01}, {0x02,0x02,0x06}, {0x02,0x03,0x06}, {0x01,0x04}, {0x01,0x05}, {0x03,0x02,0x03,0x06}, {0x01,0x07}, {0x01,0x08},
					{0x01,0x09}, {0x02,0x0a,0x0d}, {0x02,0x0b,0x0d}, {0x01,0x0c}, {0x03,0x0a,0x0b,0x0d}
			}
	};
	/**
	 * Row 2 holds -1 in every field, while the other rows hold non-negative values.
	 */
	private int[][] fixedPositions={
			{0x167,0x218,0x0000},{0x22e,0x298,0x0004},{-1,-1,-1},{0x0000,0x35d,0x000d}
	};
	private boolean busy2=false;
	int currentPageId=0;
	boolean hold=false;
	public int   cooldown =   0;
	public boolean confirmed =   false;
	public boolean allowed =   false;
	public int[] catIds2=   new int[150];
	public int[] catAges=   new int[150];
	public  String[] catLabels=   new String[150];
	public int[] catAges2=   new int[150];
	/**
	 * 150 × 200 ints is 30,000 entries, about 120 KB, allocated with every instance. catMap adds
	 * another 30,000 shorts.
	 */
	public int[][] catFlags=   new int[150][200];
	public int[] cachedSlots=   new int[150];
	private int[] cursorPositions= new int[150];
	private int[][] anchorPoints={ {28,0x76}, {0x14a,0x76}, {28,0x1b2}, {0x14a,0x1b2} };
	private Texture[] anchorSprites=new Texture[64];
	private Texture[] cellSprites =new Texture[150];
	/**
	 * 0x01cc is 460 and contentBottom 0x0279 is 633, a span of 173.
	 */
	private int contentTop=0x01cc;
	private int contentBottom=0x0279;
	/**
	 * Five steps span 0 to 1, but repeated float addition can land slightly off 1.0f, so a test
	 * for exactly 1 may miss.
	 */
	private float alphaStep=.2f;
	private int[] eventOrder={1,2,3,4,5,6};
	/**
	 * Two columns at 0x1a (26) and 0x148 (328), with rows 248 apart: 0x8c = 140, 0x184 = 388,
	 * 0x27c = 636. There are six entries, the same count as eventOrder and iconImageIds.
	 */
	private int[][] slotPositions={
			{0x001a, 0x008c},
			{0x0148, 0x008c},
			{0x001a, 0x0184},
			{0x0148, 0x0184},
			{0x001a, 0x027c},
			{0x0148, 0x027c}
	};
	private int  choice = 0;
	private int   hoverIndex = 0;
	/**
	 * Ends in "?", so text concatenated onto it lands in the query string, as with enqueteUrl.
	 * dailyUrl has no "?".
	 */
	public String  aikotobaUrl = "http://app.example/app/nekoatsume/neko_aikotoba.php?";
	public String   enqueteUrl = "http://app.example/app/nekoatsume/neko_enquete.php?";
	public String   dailyUrl = "http://app.example/app/nekoatsume/neko_daily.php";
	/**
	 * Index-aligned with goodsPrices; both hold four entries.
	 */
	private  String[] goodsNames={"保持原样","日式和风","洋气木质","现代风格"};
	private int[] goodsPrices={2,280,280,280};
	private int[][] collection=new int[10][30];
	/**
	 * Uses the same columns as anchorPoints, 0x1C (28) and 0x14a (330). Rows sit at 0x76 (118) and
	 * 0x1a0 (416), where anchorPoints uses 0x76 and 0x1b2 (434).
	 */
	private int[][] slotPositions2={
			{0x1C, 0x76},
			{0x14a, 0x76},
			{0x1C, 0x1a0},
			{0x14a, 0x1a0}
	};
	/**
	 * Four entries, the same count as priceIcons, whose values run 0xd5 to 0xd8.
	 */
	private String[] pendingNames = {"50金","120金","200金","300金"};
	private int[] priceIcons = {0xd5,0xd6,0xd7,0xd8};
	private int[] itemIds4=new int[300];
	private boolean[] itemOwned=new boolean[300];
	private boolean busy3=false;
	private boolean[] expanded=new boolean[10];
	/**
	 * The values run from 0xab to 0xb4 in order, except that 0xB3 comes before 0xB2. There are ten
	 * entries, like expanded and the rows of collection.
	 */
	private int[] indexMap={0xab,0xac,0xad,0xae,0xaf,0xb0,0xb1,0xB3,0xB2,0xB4};
	private int[][] cardSizes=new int[200][3];
	private int[] layoutRect={9,120,561,800,570};
	private Texture[] cachedImages=new Texture[45];
	private float[][] spriteRects=new float[16][5];
	private int[] easingIds=new int[16];
	private boolean finished2=false;
	private int[] buyPoint={0xe2,0x180};
	private int[] rightPanelPos={0xe2,0x1ee};
	private boolean inputLocked=false;
	private String[] packageNames={"jp.co.cymevan.mogurush","jp.co.cymevan.gekkan_first","jp.co.cymevan.gekkan_1312"};
	private String aikotobaWord="";
	private String aikotobaHint="";
	/**
	 * Even indices hold only 0 or 1, and odd indices hold signed amounts: 0x50 (80), 0x3c (60),
	 * 0x28 (40), 0x14 (20), 5, -5, -10, -5, then zeros. The 42 entries form 21 (even, odd) pairs.
	 */
	private int[] levelBonus={ 0,0x50,0,0x3c,0,0x28, 0,0x14, 0,5,0,-5,0,-10, 1,-5, 1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0};
	/**
	 * The values never increase: six entries of 0xc8 (200), then 0xb4 (180), then 150 down to 5,
	 * then 30 zeros, 45 entries in all.
	 */
	private int[] rarity={ 0xc8, 0xc8, 0xc8, 0xc8, 0xc8, 0xc8, 0xb4, 150, 120, 90, 60, 40, 20, 10, 5,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private int fadeStart =   -1;
	private boolean fading=   false;
	private int fadeEnd =   -1;
	private boolean dragging=   false;
	private int[] bestUseIndices=   new int[3];
	/**
	 * Consecutive values from 0x134 to 0x139 (308 to 313).
	 */
	private int[] iconImageIds=   {0x134,0x135,0x136,0x137,0x138,0x139};
	/**
	 * Six triples: 0x23, 0x2c, 0x18 (35, 44, 24) three times, then 0x1d, 0x24, 0x14 (29, 36, 20)
	 * three times. That gives 18 entries, the same length as catNames and catImgIds.
	 */
	private int[] frameDelays=   {0x23, 0x2c, 0x18, 0x23, 0x2c, 0x18, 0x23, 0x2c, 0x18, 0x1d, 0x24, 0x14, 0x1d, 0x24, 0x14, 0x1d, 0x24, 0x14};
	private String[] giftMessages=   new String[4];
	private boolean blocked=   false;
	private boolean boxHighlight=   false;
	private int advice=   0;
	public boolean confirmDialogOpen=   false;
	private String[] overlayLines=   new String[4];
	private int[] boxPos=   {0x3e, 0x104, 130, 420, 350, 420};
	private int[] moveTargets=   new int[3];
	private int delayTimer=   0;
	private String[] gaugeLabels=new String[100];

	/**
	 * Scene's constructor runs before this field is assigned, so any method of this class that
	 * Scene's constructor reaches still sees activity as null.
	 */
	public GameScreen(GActivity activity) {
		super(activity, 40, 640, 960);
		this.activity =   activity;
	}

}

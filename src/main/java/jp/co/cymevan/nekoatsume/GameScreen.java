package jp.co.cymevan.nekoatsume;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.NekoSprite;
import jp.co.cymevan.engine.core.Resources;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.SoundPlayer;
import jp.co.cymevan.engine.core.Texture;
import jp.co.cymevan.widget.Viewport;

/**
 * Most fields are public or package-private, so classes in this package can read and write screen
 * state directly, bypassing this class's methods. Any such field may be changed from outside
 * between uses here.
 */
public class GameScreen extends Scene {
	/**
	 * final fixes only the array reference. Elements can still be overwritten, and because the
	 * array is static, such a write is seen by every instance.
	 */
	private static final int[] frameSizes = { 286, 242, 246, 164 };
	/**
	 * Five entries, valid indexes 0 to 4. frameSizes has only four, so an index that is valid here
	 * can overrun frameSizes.
	 */
	private static final int[] fixedXs = { 40, 140, 520, 700, 570 };
	public int frameCount;
	public int sceneState;
	public int subState;
	public Canvas2 graphics;
	public Resources touchInput;
	public ItemTable itemTable;
    public SpriteManager spriteManager;
	public SoundPlayer soundPlayer;
    public int tick;
    public Random random;
	public EffectList effectList;
	public int catCount;
	public NekoSprite cursorSprite;
	int menuIndex;
	int menuCount;
    public boolean menuOpen;
	int menuTimer;
	Texture menuImage;
	private int pageIndex;
    private int pageCount;
	int pageScroll;
	float pageSpeed;
	int pageTarget;
	public int points;
    public boolean paused = false;
	public boolean resumed;
    public boolean exitRequested;
	public String titleText;
	public String bodyText;
	public int resultCode;
	public boolean popupVisible;
	int dragX;
	private boolean dragging=   false;
	boolean dragMoved;
	boolean dragReleased;
	int buttonX;
	int buttonY;
	int buttonState;
	boolean buttonPressed;
	int buttonTimer;
	boolean buttonLocked;
	int listOffset;
	boolean listScrolling;
	int listVelocity;
	private int fadeLevel;
	private int fadeTarget;
	private long lastUpdateTime;
	private int elapsedFrames;
	private int loadStep;
	private boolean loadDone;
    private long startTime;
	public int selectedCat;
	private int selectedItem;
	private int headerX;
	private int headerY;
	private Texture headerImage;
	private Texture footerImage;
	private Texture frameImage;
	private int bannerX;
	private int bannerY;
	boolean adShown;
	private int bannerTimer;
	private float bannerAlpha;
	private int tabIndex;
	private int tabCount;
	private int tabX;
	private int tabY;
	private int tabWidth;
	private int tabHeight;
	private int tabState;
	private String tabTitle;
	private int closeTimer;
	private boolean settingsOpen;
	private int settingsIndex;
	private int settingsState;
	private int soundVolume;
	private int musicVolume;
	private int effectVolume;
	private int okTimer;
	private int noticeIndex;
    public int noticeCount;
	private int shopIndex;
	private int shopCount;
	private int shopState;
	private boolean shopOpen;
	private Intent pendingIntent;
	private int frameIndex;
	private Texture photoImage;
	private Bitmap photoBitmap;
	private int photoState;
	private float photoScale;
	private float photoAngle;
	private boolean photoReady;
	private int photoIndex;
	private String photoPath;
	private boolean photoSaved;
	private int albumIndex;
	private int albumCount;
	private Texture albumImage;
	private Texture albumFrameImage;
	private int albumScroll;
	private String albumTitle;
	private int albumState;
	private int slideX;
	private int slideY;
	private int slideTarget;
	private int slideSpeed;
	private int slideState;
	private int hintIndex;
	private int hintTimer;
	private int popupIndex;
    private int popupTimer;
    public int nextProc;
	private int cursorY;
	private int eventIndex;
	private int eventState;
	private int tutorialStep;
	private boolean tutorialShown;
	private int tutorialTimer;
	boolean weatherChanged;
	boolean seasonChanged;
	/**
	 * These explicit false and 0 initializers equal the Java defaults, so removing them changes
	 * nothing. Fields above with no initializer also start at 0, false or null.
	 */
	private boolean needsRedraw = false;
	private boolean needsSave = false;
	private boolean needsLoad = false;
	private boolean loadingImages = false;
	private boolean imagesLoaded = false;
	private boolean touchLocked = false;
	private boolean menuLocked = false;
	private boolean scrollLocked = false;
	private boolean waitingInput = false;
	private boolean inputReceived = false;
	private int waitFrames = 0;
	private int waitCount = 0;
	private boolean showHelp = false;
	boolean helpVisible = false;
	private boolean showNews = false;
	private boolean newsVisible = false;
    private boolean initialized = false;
	private float albumScale = 1.5F;
    public NekoSprite[] animations;

	public int[] catCounts = new int[10];
    public int[] flagBits = new int[50];
    public byte[] ownedCounts = new byte[300];
    public int[] slotIds = new int[30];
	public boolean[] slotActive = new boolean[30];
	public boolean[] slotHasCat = new boolean[30];

	/**
	 * 150 rows, the same length as active, catTimes and the other 150-long arrays. An index of 150
	 * or more throws.
	 */
	public short[][] catData = new short[150][9];
	/**
	 * The sysimg table: images[catImgIds[g][i]] is loaded from "sysimg_" + catNames[g][i] + ".png".
	 * One row per image group (see onButtonPressed, releaseImageGroup); empty rows are unused.
	 */
	public String[][] catNames = {
		// 0: title (proc 1-2)
		{"btn_no", "btn_yes", "title_ground", "title_pip_off", "title_pip_on", "title_logo", "dialog_box"},
		// 1: shared, yard, camera (whole game)
		{"album_other", "photo_no_1", "photo_no_2", "photo_no_3", "photo_no_4", "photo_no_5",
			"photo_no_6", "photo_frame", "photo_frame_cover", "arrow_next", "btn_left", "btn_right",
			"bar_back", "bar_fill", "btn_album", "btn_no", "btn_yes", "app_empty", "mark_food",
			"scroll_thumb", "scroll_track", "panel", "spinner", "counter_silver", "counter_gold",
			"menu_album", "menu_empty", "btn_back", "menu_goods", "menu_help", "menu_shop", "btn_menu",
			"menu_remodel", "menu_notes", "menu_share", "menu_box", "menu_yard", "menu_other",
			"menu_camera", "menu_config", "menu_memento", "menu_cats", "menu_support", "menu_panel",
			"btn_review", "btn_tweet", "balloon", "share_panel", "btn_box", "cam_focus", "cam_mode_cat",
			"cam_mode_full", "cam_mode_pano", "photo_select", "photo_select_glow", "slider_track",
			"slider_fill", "check_box", "check_mark", "knob", "label_music", "label_sound", "popup_panel",
			"gift_panel", "cam_spot", "num_brown", "num_gold", "num_silver", "num_green", "num_gold_s",
			"num_silver_s", "page_plate", "waiting", "dialog_box", "pointer"},
		// 2: help (proc 10)
		{"help_topic_1", "help_topic_2", "help_topic_3", "help_topic_4", "help_topic_5", "help_topic_6",
			"help_topic_7", "help_topic_8", "help_topic_9", "help_topic_10", "title_help", "tile_help"},
		// 3: shop and goods list (procs 6, 8)
		{"stamp_placed", "title_goods", "tile_goods", "card_goods", "btn_buy_gold", "stamp_max",
			"stamp_owned", "title_shop", "tile_shop", "card_silver", "card_gold", "card_pack",
			"price_plate", "gold_pack_1", "gold_pack_2", "gold_pack_3", "gold_pack_4", "select_frame",
			"select_glow", "badge_large", "badge_small", "btn_legal", "desc_box"},
		// 4: yard background: loadBackground, not this table
		{},
		// 5: mementos (proc 13)
		{"cell_owned", "cell_empty", "cell_locked", "shelf", "title_memento", "tile_memento"},
		// 6: cat notebook (proc 4)
		{"btn_move", "btn_delete", "cell_owned", "cell_locked", "btn_photo", "badge_new",
			"title_notebook", "tile_notebook", "card_cat", "cat_profile"},
		// 7: unused
		{},
		// 8: unused
		{},
		// 9: unused
		{},
		// 10: unused
		{},
		// 11: remodel (proc 15)
		{"mark_locked", "price_tag", "room_0", "room_1", "room_2", "room_3", "badge_sale",
			"title_remodel", "strike", "tile_remodel"},
		// 12: unused
		{},
		// 13: support (proc 14)
		{"btn_password", "btn_faq", "btn_inquiry", "stamp_complete", "title_support", "stamp_icon",
			"icon_silver", "icon_gold", "tile_box", "stamp_card"},
		// 14: albums (procs 4, 5)
		{"title_album", "tile_album"},
		// 15: fish box (proc 7)
		{"icon_silver", "icon_gold", "title_box", "btn_get", "btn_get_all", "tile_box", "row_box"},
		// 16: help pictures, loaded on demand
		{"help_01", "help_02", "help_03", "help_04", "help_05", "help_06", "help_07", "help_08"},
		// 17: decorate (proc 12)
		{"spot_a", "spot_c", "spot_b"},
	};
	public short[][] catImgIds = {
		{20, 24, 217, 218, 219, 220, 317},
		{0, 1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 18, 20, 24, 26, 30, 182, 183, 201, 203, 221,
			222, 223, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235, 237, 238, 239, 240, 241, 242,
			243, 254, 255, 256, 257, 258, 266, 267, 268, 269, 276, 277, 278, 279, 280, 281, 282, 283, 284,
			285, 295, 296, 308, 309, 310, 311, 312, 313, 314, 315, 317, 319},
		{171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 198, 200},
		{39, 40, 41, 42, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 274, 275, 286,
			287, 303, 316},
		{},
		{289, 290, 291, 292, 293, 294},
		{19, 22, 289, 291, 297, 298, 299, 300, 301, 302},
		{},
		{},
		{},
		{},
		{202, 244, 246, 247, 248, 249, 250, 251, 252, 253},
		{},
		{16, 21, 25, 27, 28, 29, 259, 260, 264, 288},
		{7, 8},
		{259, 260, 261, 262, 263, 264, 265},
		{56, 57, 58, 59, 60, 61, 62, 63},
		{271, 272, 273},
	};
	public int[] imageGroupBits = new int[320];
	public  String[] catLabels=   new String[150];
	public byte[][] catFlagBytes;
	public int[] itemIds = new int[200];
	public short[] itemPrices;

	public String[] itemNames = new String[300];
	public Texture[] itemImages = new Texture[103];
	public NekoSprite[] catSprites;
	public NekoSprite[] itemSprites;
	public NekoSprite[] iconSprites;
	public Texture[] bgImages;
	public int[][][] catPositions;
	public int[][][] itemPositions;
	public int[][] placeRects;
	public String[] messageTexts;
	public int[] messageIds;
	public long[] visitTimes;
	private String[] giftMessages=   new String[4];
	public boolean giftPending;
	public boolean giftReceived;
	public boolean giftShown;
	public String[] noticeTexts;
	public int[] noticeIds;
	public String[][] noticeLines;
	public boolean[] noticeRead;
	public int[] goodsIds;
	public int[][] goodsPlaces;
	/**
	 * Both byte arrays share the signed range of ownedCounts, so a value above 127 wraps to a
	 * negative number.
	 */
	public byte[] goodsStates;
	public byte[] goodsCounts;
	public int[][] foodLevels;
	public int[] foodTypes;
	public int[] yardIds;
	public int[] yardLevels;
	public int[] yardFlags;
	public int[][][] yardLayouts;
	public int[] remodelIds;
	public int[] remodelCosts;
	public Texture[] remodelImages;
	public Texture[] thumbImages;
	public int[] catStates;
	public int[] catTimers;
	public boolean[] catVisible;
	public int[] catXs;
	public int[] catYs;
	public int[] catPoses;
	public int[] catDirections;
	public int[] catGoodsSlots;
	public int[] catStayTimes;
	public int[] catVisitCounts;
	public int[] catGifts;
	public boolean[] catFavorites;
	public String[] catProfiles;
	public String[] catPersonalities;
	public String[] catHobbies;
	public String[] catComments;
	public short[] catPowers;
	public short[] catRarities;
	public short[] catLikes;
	public short[] catAppearRates;
	public short[] catSilverGifts;
	public short[] catGoldGifts;
	public short[][] catGoodsLikes;
	public int[] catOrder;
	public short[][] catPhotoIds;
	public int[] photoCounts;
	public int[][] photoDates;
	public long[] photoTimes;
	public int[] photoFlags;
	public short[][] mementoIds;
	public int[][] mementoFlags;
	public String[][] mementoTexts;
	public boolean[][] mementoOwned;
	public int[][] achieveValues;
	public int[][] achieveTargets;
	public int[] achieveStates;
	int[] menuItems;
	int[] menuXs;
	String[] menuLabels;
	String[] menuDescriptions;
	int[] listItems;
	int[] listXs;
	int[] listYs;
	int[] listStates;
	boolean[] listEnabled;
	int[][] listRects;
	boolean listChanged;
	boolean listReady;
	boolean listSorted;
	boolean listFiltered;
	int listSortMode;
	int listFilterMode;
	String[] listTitles;
	int[] listCounts;
	String listHeader;
	private boolean[] pageLoaded;
	public int[] pageIds;
	private boolean pageChanged;
	boolean pageReady;
	private boolean pageLocked;
	private int 	backgroundIndex;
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
	private int[] weatherIds;
	private int[] weatherTimes;
	private int[] weatherChances;
	private boolean rainy;
	private boolean snowy;
	private int[][] seasonRects;
	private int[][][] seasonLayouts;
	private boolean seasonLoaded;
	private int seasonIndex;
	private boolean dayTime;
	private int hour;
	private int[][] shadowRects;
	private int[][][] shadowLayouts;
	private int[][] lightRects;
	private int[][][] lightLayouts;
	private int[][] effectRects;
	private boolean effectActive;
	int effectTimer;
	boolean effectLooping;
	public int purchaseIndex;
	public boolean purchasing;
	public boolean purchased;
	public int[] productIds;
	public int[] productPrices;
	public String[] productNames;
	public int[] productStates;
	public int[][] productRects;
	public int[] productIcons;
	/** Snow days (year, month, day): the yard shows its snow background and updateEventDay sets isEventDay. */
	int[][] eventDates = {
			{2025, 12, 24}, {2025, 12, 25}, {2026, 1, 1}, {2026, 12, 24}, {2026, 12, 25}, {2027, 1, 1},
			{2027, 12, 24}, {2027, 12, 25}, {2028, 1, 1}, {2028, 12, 24}, {2028, 12, 25}, {2029, 1, 1}
	};
	private int[][] eventRects;
	private Texture[] eventImages;
	private Texture[] eventIcons;
	private int eventScroll;
	private int eventScrollMax;
	private float zoom;
	private int[] zoomSteps;
	private int[][] frameRects;
	private int frameX;
	private int frameY;
	public String shareText;
	public String shareUrl;
	public String shareTitle;
	private String[] helpTexts;
	private int[] helpIds;
	private int[][] helpRects;
	private int[][] hintRects;
	private String[] hintTexts;
	private int[] hintIds;
	private int[] stampIds;
	private boolean[] stampOwned;
	private boolean stampChanged;
	private boolean[] photoLocked;
	private int[] photoSlots;
	private int[][] photoRects;
	private int[] photoOrder;
	private Texture[] photoImages;
	private float[][] spriteRects=new float[16][5];
	/**
	 * The values run from 0xab to 0xb4 in order, except that 0xB3 comes before 0xB2. There are ten
	 * entries, like expanded and the rows of collection.
	 */
	private int[] indexMap={0xab,0xac,0xad,0xae,0xaf,0xb0,0xb1,0xB3,0xB2,0xB4};
	private boolean sortAscending;
	private int[] sortKeys;
	private int[] sortOrder;
	private boolean sortChanged;
	private String[] keywordTexts;
	private String keyword;
	private String keywordInput;
	private int[] codeDigits;
	private int[] codeValues;
	private int codeIndex;
	private boolean codeAccepted;
	private int codeState;
	private boolean codeSent;
	private int[] rewardIds;
	private int[] rewardCounts;
	private int[] rewardTypes;
	private String[] rewardTexts;
	private boolean rewardReceived;
	private boolean rewardShown;
	private int rewardTimer;
	public boolean rewardPending;
	private String[] linkTexts;
	private int[] linkIds;
	private int[] linkStates;
	private int linkIndex;
	private String[] linkUrls;

	public GActivity activity;	//	アクティビティ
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
	public NekoSprite [] goodsSprites = new NekoSprite[111];
	public NekoSprite [] catPoseSprites = new NekoSprite[150];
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
	public boolean[] collectable = new boolean[300];
	public int[] imageIndex = new int[300];
	public String[][] descriptions = new String[300][2];
	public int[] animGroups = new int[300];
	public int[][] animFrames = new int[300][3];
	public byte[] eventKinds = new byte[300];
	public byte[] eventFlags = new byte[300];
	public int[][] goodsTypes = new int[210][10];
	public int[] idleTimes = new int[210];
	public int[] rowSizes = new int[200];
	public int[] rowCounts = new int[200];
	public int[][][] goodsFrames = new int[200][6][3];
	public int[] goodsVariants = new int[200];
	public int[] fieldX = new int[45];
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
	public short[][] presentHistory = new short[100][4];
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
	boolean confirming = false;
	boolean photoButtonsShown = false;
	boolean dirty2 = false;
	boolean busy = false;
	int lastIndex = 0;
	int currentSlot = 0;
	String[] acceptedWords = new String[5];
	int[] dialogIds = new int[5];
	String statusText = "";
	private boolean[] animating = new boolean[2];
	/** RGB色 */
	public int []colorPalette=new int[]{ 0,0xFFFFFF,0xFF0000,0x0000ff,0x2DC92D,0xffff00,0x00B4FF,0xFF0AF0,0xF064F0,0xF00AF0,0x808080,0x82264D,0xFFA300};
	private boolean faceLoaded = false;
	boolean flashPending = false;
	private boolean loadingTapped = false;
	/**
	 * Twelve consecutive values from 43 to 54, one per name in each list of backgroundImageNames.
	 */
	private int[] backgroundParts={43,44,45,46,47,48,49,50,51,52,53,54};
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
	private boolean gaugeShown=false;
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
	private int[][][] roomSpotPositions={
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
	private boolean capturingPhoto=false;
	int currentPageId=0;
	boolean hold=false;
	public int   cooldown =   0;
	public boolean confirmed =   false;
	public boolean allowed =   false;
	public int[] visitCounts=   new int[150];
	public int[] catAges=   new int[150];
	public int[] catSeenFlags=   new int[150];
	/**
	 * 150 × 200 ints is 30,000 entries, about 120 KB, allocated with every instance. catMap adds
	 * another 30,000 shorts.
	 */
	public int[][] catFlags=   new int[150][200];
	public int[] coverPhotos=   new int[150];
	private int[] cursorPositions= new int[150];
	private int[][] anchorPoints={ {28,0x76}, {0x14a,0x76}, {28,0x1b2}, {0x14a,0x1b2} };
	private Texture[] albumPhotos=new Texture[64];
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
	private int[][] goodsCardPositions={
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
	private int[] listedGoodsIds=new int[300];
	private boolean[] itemOwned=new boolean[300];
	private boolean placingItem=false;
	private boolean[] expanded=new boolean[10];
	private int[][] cardSizes=new int[200][3];
	private int[] layoutRect={9,120,561,800,570};
	private Texture[] cachedImages=new Texture[45];
	private int[] easingIds=new int[16];
	private boolean settingsPanelOpen=false;
	private int[] buyPoint={0xe2,0x180};
	private int[] rightPanelPos={0xe2,0x1ee};
	private boolean sharePanelOpen=false;
	private String[] packageNames={"jp.co.cymevan.mogurush","jp.co.cymevan.gekkan_first","jp.co.cymevan.gekkan_1312"};
	private String aikotobaWord="";
	private String aikotobaHint="";
	/**
	 * Even indices hold only 0 or 1, and odd indices hold signed amounts: 0x50 (80), 0x3c (60),
	 * 0x28 (40), 0x14 (20), 5, -5, -10, -5, then zeros. The 42 entries form 21 (even, odd) pairs.
	 */
	private int[] balloonIconOffsets={ 0,0x50,0,0x3c,0,0x28, 0,0x14, 0,5,0,-5,0,-10, 1,-5, 1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0};
	/**
	 * The values never increase: six entries of 0xc8 (200), then 0xb4 (180), then 150 down to 5,
	 * then 30 zeros, 45 entries in all.
	 */
	private int[] balloonYs={ 0xc8, 0xc8, 0xc8, 0xc8, 0xc8, 0xc8, 0xb4, 150, 120, 90, 60, 40, 20, 10, 5,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private int fadeStart =   -1;
	private boolean fading=   false;
	private int fadeEnd =   -1;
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
	private boolean blocked=   false;
	private boolean boxHighlight=   false;
	private int advice=   0;
	public boolean confirmDialogOpen=   false;
	private String[] overlayLines=   new String[4];
	private int[] boxPos=   {0x3e, 0x104, 130, 420, 350, 420};
	private int[] moveTargets=   new int[3];
	private int delayTimer=   0;
	private String[] gaugeLabels=new String[100];

    public ScreenFader fader;
    public int curProc;
    public int screenParam;
    public Canvas2 canvas;
    public Resources input;
    public SoundPlayer sound;
    public NekoSprite bgSprite;
    int scrollX;
    public boolean dimScreen;
    public boolean messageShown;
    int albumPageIndex;
    int cursorSlot;
    int albumPageCount;
    private int state;		// 状态
    private Texture bannerImage;
    private int scrollOffset;
    private boolean hintArrowShown;
    private int hintArrowStep;
    private int balloonType;
    private Texture balloonCatFace;
    private int goodsPageIndex;
    private boolean confirmingQuit = false;
    public int[] params;
    public short[] shortParams;
    public String[] names;
    public int[][][] placeTable;
    public int[][][] goodsTable;
    public boolean menuClosing;
    public String[] messages;
    public int[] messageParams;
    public String[][] messageTable;
    public boolean[] unlocked;
    public byte[] saveBytes;
    public byte[] backupBytes;
    public Texture[] extraImages;
    boolean dragged;
    int dragCount;
    private boolean initDone;
    boolean pulseMark;
    private boolean eventFlag;
    boolean eventDone;
    public boolean noticeShown;
    private boolean loadFlag;
    private boolean hintSuppressed;
    public boolean captureFlag;
    public int tickCount;
    public AnimationPlayer messageWindow;
    public DialogBox dialog;
    public int presentCount;
    Viewport yardViewport;
    public boolean awaitingResponse;
    public boolean bootTaskPending;
    private int flyerIndex;
    public int endChoice;
    private int stateTimer;
    private Texture logoImage;
    private Texture gearImage;
    private boolean initialized2;
    private AdvAppManager advAppManager;
    private Texture flyerImage;
    private String lastAikotoba;
    private boolean debugMode = false;
    private boolean cheatMode = false;
    private boolean firstVisit = false;
    private int selectedFlyer = 0;
    boolean isTransitioning = false;
    boolean inputPending;
    public int pendingAction;
    Texture giftImage;
    int selectedIndex;
    int giftIndex;
    int giftX;
    float giftScale;
    int catSlot;
    public boolean closePending;
    int pendingCategory;
    boolean swipeLatched;
    int pendingPhotoIndex;
    private long timeStamp;
    private int focusRow;
    private Viewport gauge;
    boolean selected;
    public boolean closing;
	int shownGiftType;
	boolean isEventDay;
	boolean isSeasonal;
	boolean useExtraRate;
	CatInfoPanel albumGrid;
	boolean hoverActive;
	int dragTimer;
	CatInfoPanel moveAlbumList;
	private boolean atEnd;
	private int listSize;
	private int notebookPageCount;
	private CatInfoPanel mainGrid;
	private int scrollIndex;
	private int catIndex;
	private int notebookListIndex;
	private int deleteIndex;
	private int pickedPhotoSlot;
	private int touchIndex;
	private boolean touchLatched;
	private int notebookView;
	private int deleteSlot;
	public boolean dirty = false;
    private static final int HISTORY_MAX = 100;
    private static final int I_CAT_TYPE   = 4;
    private static final int I_NEXT_POS   = 3;
    private static final int I_POS        = 2;
    private String lastSavedPath;
    // Photos shown per album page
    static final int catsPerPage = 6;
    int savedScrollOffset;
    boolean touchHeld;
    CatInfoPanel albumList;
    private boolean highRes;
    private Texture dragPreview;
    private Bitmap previewBitmap;
    private float dragOriginX;
    private float dragOriginY;
    private boolean needsReposition;
    private int cardCount;
    private int cameraMode;
    private int cameraIndex;
    private int idleTimer;
    private int cursorIndex;
    private boolean autoScrollEnabled = false;
    private int hitCount = 0;
    public int[] valueBuffer = new int[10];
    public boolean stateFlag;
    public boolean modeFlag;
    public int[] paramTable;
    boolean opened;
    private int[][] colorTable;

	// 访问网络（Http Request）
	public HttpRequest formRequest;
	public HttpRequest dailyRequest;

	private float fadeAlpha;

	private int resultType;
	private int deltaSn;
	private int deltaGn;
	private int aikotobaCode;
	private int aikotobaFlag;

	private String dataString;

	private int nextState;	// 系统消息关闭后要进入的状态
	boolean optionFlag;

	static final int DEFAULT_ADV_1 = 25;

	public int itemCount;
	public short[][] shortTable;
	private Intent intent;
	private int fadeDuration;
	private int fadeFrames;
	private int delayFrames;
	private static final int[] gaugeRect = {40, 140, 520, 700, 570};
	boolean bannerHidden;
    public int totalItems;
    private CatInfoPanel itemList;
    private int listIndex;
    private boolean doArrowEnter;
    private int viewMode;
    private int pendingIndex;
    private CatInfoPanel fishBoxList;
    private boolean autoBuy = false;
    public byte[][] itemData;
    public short[] itemFlags;

	private CatInfoPanel goodsList;
	private int lastPage;

	private int selectedRow;
	private int goodsPageCount;
	private int flagCount;

	private int selectedSlot;
	private Viewport listView;
	private int drawY;
	public NekoSprite[] overlaySprites;

	public int[][][] decoLayers;
	public int[][][] frameTable;
	public int[][] valueTable;
	public long[] times;
	private static final int MAX_CATS = 150;
	private static final int SPECIAL_CATS_OFF = 100;
	private static final int MAX_LETTERS = 200;
	int slotCount;

	Viewport scroller;

	public String pendingUrl;
	public String pendingPayload;
	private boolean debugSkipDay = false;
	private boolean debugSkip30Min = false;
	private boolean debugStopTime = false;
	private boolean debugTouchSkip = false;
	public int 		dialogOffsetY;	//	ダイアログＹ位置
	private int 	menuState;

	public static final int BUFFER_LEN = 50000;
	public int selectedItemId;
	/** Rows of eventDates that updateEventDay checks. */
	int eventDateCount = 12;
	private int flagsNow;
	private int flagsPrev;
	private int selectedRoomStyle;
	private CatInfoPanel roomStyleMenu;
	private boolean showOverlay;
	public int[] categoryTabIds;
	boolean eventEnabled;

	/**
	 * Scene's constructor runs before this field is assigned, so any method of this class that
	 * Scene's constructor reaches still sees activity as null.
	 */
	public GameScreen(GActivity activity) {
		super(activity, 40, 640, 960);
		this.activity =   activity;
	}

    /** 表示位置を画面内に収める */
    private void clampObjectRect(int index) {
        // X stays within -80..420. Y is kept between the top of the visible area (-offsetY) and
        // the point where the rect's bottom (index 3 is its height) meets the visible bottom. The
        // bottom clamp runs last, so a rect taller than the screen ends up above the top edge.
        if (spriteRects[index][0] < -80.0F) {
            spriteRects[index][0] = -80.0F;
        }
        if (spriteRects[index][0] > 420.0F) {
            spriteRects[index][0] = 420.0F;
        }
        if (spriteRects[index][1] < -canvas.offsetY) {
            spriteRects[index][1] = -canvas.offsetY;
        }
        if (spriteRects[index][1] > canvas.height - canvas.offsetY - spriteRects[index][3]) {
            spriteRects[index][1] = canvas.height - canvas.offsetY - spriteRects[index][3];
        }
    }

    /** 保存済み写真ファイルの枚数を数える */
    private int countSavedPhotos(int catId) {
        // Counts files named "nk" + (100000 + catId) + "_" + n + ".png" in the app's files
        // directory, from n = 0 until the first missing one, capped at 64. For catId 7 it checks
        // "nk100007_0.png", "nk100007_1.png" and so on; a gap at _2 returns 2 even if _3 exists.
        String dir = activity.getFileStreamPath("").getAbsolutePath() + "/";
        int count;
        for (count = 0; count < 64; count++) {
            String fileName = "nk" + (100000 + catId) + "_" + count + ".png";
            if (!new File(dir + fileName).exists()) {
                break;
            }
        }
        return count;
    }

    /** 画面状態を初期化 */
    private void resetScene() {
        // Work is cleared before any flag is reset, and images and groups are released before
        // the game is saved and the slots' animations are rebuilt. initDone is set only after all of this.
        clearSlots();
        initialized = true;
        menuOpen = false;
        popupTimer = 0;
        settingsPanelOpen = false;
        sharePanelOpen = false;
        loadFlag = false;
        eventFlag = false;
        hintSuppressed = false;
        captureFlag = false;
        adviceShown = false;
        dragging = false;
        dragged = false;
        confirmingQuit = false;
        eventDone = false;
        dimScreen = false;
        noticeShown = false;
        noticeCount = 0;
        waitingInput = false;
        messageShown = false;
        dragCount = 0;
        clearHint();
        setAdvice(0);
        releaseTempImages();
        releaseImageGroup(2);
        releaseImageGroup(4);
        releaseImageGroup(5);
        releaseImageGroup(6);
        releaseImageGroup(14);
        releaseImageGroup(3);
        releaseImageGroup(11);
        releaseImageGroup(12);
        releaseImageGroup(13);
        releaseImageGroup(15);
        releaseImageGroup(14);
        releaseImageGroup(17);
        releaseImageGroup(16);
        saveGame(true);
        refreshSlots();
        initDone = true;
    }

    /** 猫の写真ページを描画（写真が無ければ「No picture」） */
    private void drawAlbumPhotos(int catId) {
        // The album pages are drawn only when photo 0 is flagged and either its image is loaded or
        // the album is past the first page. Otherwise the "No picture" placeholder below is drawn.
        if ((albumBits[catId][0] & 1) != 0 && (albumPhotos[0] != null || albumPageIndex != 0)) {
            // Offsets -6..11 cover the previous, current and next page, so neighbouring pages
            // slide in while pageScroll is non-zero.
            for (int offset = -6; offset < 12; offset++) {
                int photoIndex = albumPageIndex * 6 + offset;
                // albumBits holds one bit per photo, 32 per int. Photo 37 is bit 5 of word 1.
                if (photoIndex >= 0 && (albumBits[catId][photoIndex / 32] & 1 << photoIndex % 32) != 0 && albumPhotos[photoIndex] != null) {
                    // (offset + 6) % 6 picks the column slot, and ((offset + 6) / 6 - 1) gives the
                    // page shift of -1, 0 or +1 screen widths. For albumPageIndex 1 and offset 8,
                    // photoIndex is 14, slot 2, shifted one width right.
                    int x = slotPositions[(offset + 6) % 6][0] + ((offset + 6) / 6 - 1) * canvas.width - scrollOffset;
                    int slot = photoIndex % 6;
                    // coverPhotos is 1-based, so 0 means no cover photo.
                    if (photoIndex + 1 == coverPhotos[catId]) {
                        canvas.drawImage(images[10], x, slotPositions[slot][1], 0);
                    } else {
                        canvas.drawImage(images[9], x, slotPositions[slot][1], 0);
                    }
                    // The photo is centred in its frame: (286 - 246) / 2 + 2 puts it 22 px right
                    // of the frame's x.
                    drawImage(albumPhotos[photoIndex], (frameSizes[0] - frameSizes[2]) / 2 + x + 2, slotPositions[slot][1] + 20, frameSizes[2], frameSizes[3]);
                    canvas.drawImage(images[eventOrder[slot]], x + 142 - 2, slotPositions[slot][1] - 27, 0);
                    // The selection highlight appears only on the chosen slot while subState is
                    // 200, with a pulsing alpha layer drawn over a solid one.
                    if (slot == cursorSlot && state == 200) {
                        canvas.drawImage(images[276], x + 142, slotPositions[slot][1], 1);
                        canvas.setAlpha(input.pingPong(tick, 16) * 16);
                        canvas.drawImage(images[277], x + 142, slotPositions[slot][1], 1);
                        canvas.setAlpha(255);
                    }
                }
            }
            drawHeader(albumPageIndex + 1, albumPageCount);
            return;
        }
        canvas.drawImage(images[9], slotPositions[0][0], slotPositions[0][1], 0);
        canvas.setTint(alphaStep, alphaStep, alphaStep);
        canvas.drawImage(catImages[imageIds[catId]], slotPositions[0][0] + 142, slotPositions[0][1] + 100, 3);
        canvas.setTint(1.0F, 1.0F, 1.0F);
        canvas.setFontSize(24);
        canvas.setColor(0, 0, 0, 128);
        canvas.drawString("No picture", slotPositions[0][0] + 142, slotPositions[0][1] + 160, 1);
        // Alpha is restored after the semi-transparent text so the frame drawn next is opaque.
        canvas.setAlpha(255);
        canvas.drawImage(images[eventOrder[0]], slotPositions[0][0] + 142 - 2, slotPositions[0][1] - 27, 0);
    }

    /** 一時画像を解放 */
    private void releaseTempImages() {
        for (int i = 0; i < 45; i++) {
            if (cachedImages[i] != null) {
                input.releaseTexture(cachedImages[i]);
                cachedImages[i] = null;
            }
        }
    }

    /** 吹き出しを描画 */
    private void drawBalloon(int layer) {
        // A balloonType of 0 means no balloon. The body and text are drawn only on layer 0. The
        // icon is drawn on the layer stored at balloonIconOffsets[type * 2], with its y offset at
        // [type * 2 + 1].
        if (balloonType != 0) {
            if (layer == 0) {
                canvas.drawImage(images[256], 188.0F, balloonYs[balloonType] + 113, 0);
                canvas.setFontSize(30);
                canvas.setColor(0, 0, 0);
                canvas.drawStringSpaced(aikotobaHint, 316.0F, balloonYs[balloonType] + 219, 3, 3.4F);
            }
            if (balloonIconOffsets[balloonType * 2 + 0] == layer) {
                canvas.drawImage(balloonCatFace, 356.0F, balloonIconOffsets[balloonType * 2 + 1] + 241, 0);
            }
        }
    }

    /** スプライトを解放 */
    private void releaseSprites() {
        // Loops assume catPoseSprites holds at least 150 entries and goodsSprites at least 100.
        for (int i = 0; i < MAX_CATS; i++) {
            if (catPoseSprites[i] != null) {
                catPoseSprites[i].release();
                catPoseSprites[i] = null;
            }
        }
        for (int i = 0; i < 100; i++) {
            if (goodsSprites[i] != null) {
                goodsSprites[i].release();
                goodsSprites[i] = null;
            }
        }
        if (bgSprite != null) {
            bgSprite.release();
            bgSprite = null;
        }
        // Clearing slotHasCat leaves every slot without a cat until updateSlots runs again.
        for (int i = 0; i < 30; i++) {
            slotHasCat[i] = false;
        }
        System.gc();
    }

    /** チュートリアルの指差しアイコンを描画 */
    private void drawHintArrow() {
        // The pointer shows only while hints are on, not suppressed, and no advice is active.
        if (hintArrowShown && !hintSuppressed && advice <= 0) {
            int x = 0;
            int y = 0;
            boolean visible = true;
            boolean bounce = true;
            switch (hintArrowStep) {
                case 0:
                    if (state == 10) {
                        x = 321;
                        y = 387;
                    } else {
                        // Subtracting the canvas offset keeps the pointer pinned near the top-left
                        // screen corner whatever the canvas offset is.
                        x = 10 - canvas.offsetX + 48;
                        y = 10 - canvas.offsetY + 48 + 51;
                    }
                    break;
                case 1:
                    // The pointer is hidden while an album page is scrolling.
                    if (scrollOffset != 0) {
                        return;
                    }
                    if (state == 2) {
                        if (choice <= 1) {
                            // The swipe hint blinks, visible for 15 of every 30 ticks, and moves
                            // 24 px per tick: leftward from 480 to 144, or rightward from 160 to
                            // 496 below.
                            visible = tick % 30 < 15;
                            x = 480 - tick % 30 * 24;
                            y = 440;
                            bounce = false;
                        } else if (choice == 2) {
                            x = goodsCardPositions[0][0] + 141;
                            y = goodsCardPositions[0][1] + 145 + 70;
                        } else {
                            visible = tick % 30 < 15;
                            x = tick % 30 * 24 + 160;
                            y = 440;
                            bounce = false;
                        }
                    } else if (state == 5) {
                        x = 212;
                        y = 500;
                    }
                    break;
                case 2:
                    if (state == 10) {
                        x = 454;
                        y = 387;
                    } else {
                        x = 10 - canvas.offsetX + 48;
                        y = 10 - canvas.offsetY + 48 + 51;
                    }
                    break;
                case 3:
                    if (scrollOffset != 0) {
                        return;
                    }
                    if (state == 2) {
                        if (goodsPageIndex == 0) {
                            visible = tick % 30 < 15;
                            x = 480 - tick % 30 * 24;
                            y = 440;
                            bounce = false;
                        } else if (goodsPageIndex == 1) {
                            x = goodsCardPositions[2][0] + 141;
                            y = goodsCardPositions[2][1] + 145 + 70;
                        } else {
                            visible = tick % 30 < 15;
                            x = tick % 30 * 24 + 160;
                            y = 440;
                            bounce = false;
                        }
                    }
                    break;
                case 4:
                    {
                        // Step 4 marks five goods positions at once and returns without the single
                        // pointer drawn below.
                        canvas.setAlpha(255 - input.pingPong(tick, 10) * 4);
                        int offset = input.pingPong(tick, 10);
                        for (int i = 1; i < 6; i++) {
                            canvas.drawImage(images[319], roomSpotPositions[counters[14]][i][0] - 36 - 80 - scrollX, roomSpotPositions[counters[14]][i][1] - 8 + offset + 30, 0);
                        }
                        canvas.setAlpha(255);
                        return;
                    }
                case 5:
                    if (scrollOffset != 0) {
                        return;
                    }
                    if (state == 2) {
                        if (goodsPageIndex == 0) {
                            x = goodsCardPositions[0][0] + 141;
                            y = goodsCardPositions[0][1] + 145 + 70;
                        } else {
                            visible = tick % 30 < 15;
                            x = tick % 30 * 24 + 160;
                            y = 440;
                            bounce = false;
                        }
                    }
                    break;
                case 6:
                    // Step 6 points at the position stored in entries 2 and 3 of item 0, not
                    // entries 0 and 1.
                    x = roomSpotPositions[counters[14]][0][2] - 36 - 80 - scrollX;
                    y = roomSpotPositions[counters[14]][0][3] - 8 + 30;
                    break;
                default:
                    break;
            }
            if (visible) {
                if (bounce) {
                    y += input.pingPong(tick, 10);
                    canvas.setAlpha(255 - input.pingPong(tick, 10) * 4);
                }
                // The image is drawn offset by (-36, -8), so x and y give the fingertip position.
                canvas.drawImage(images[319], x - 36, y - 8, 0);
                canvas.setAlpha(255);
            }
        }
    }

    /** 毎フレームの更新 */
    private void updateScene() {
        // An open popup or sub-popup takes every update for the frame. Screen logic and
        // updateOverlay are skipped until it closes.
        if (settingsPanelOpen) {
            updateSettingsPanel();
        } else if (sharePanelOpen) {
            updateSharePanel();
        } else {
            // While tickTransition returns true, the per-screen update is skipped but
            // updateOverlay still runs.
            if (!tickTransition()) {
                // curProc 9 and any other unlisted value update nothing.
                switch (curProc) {
                    case 0:
                        setUp();
                        break;
                    case 1:
                        updateLoading();
                        break;
                    case 2:
                        updateTitle();
                        break;
                    case 3:
                        updateYard();
                        break;
                    case 4:
                        updateNotebook();
                        break;
                    case 5:
                        updateAlbums();
                        break;
                    case 6:
                        updateShop();
                        break;
                    case 7:
                        updatePresentBox();
                        break;
                    case 8:
                        updateGoodsList();
                        break;
                    case 10:
                        updateHelp();
                        break;
                    case 11:
                        updateCamera();
                        break;
                    case 12:
                        updateDecorate();
                        break;
                    case 13:
                        updateMementos();
                        break;
                    case 14:
                        updateSupport();
                        break;
                    case 15:
                        updateRemodel();
                        break;
                    default:
                        break;
                }
            }
            updateOverlay();
        }
        // The fader is driven to 64 while any dialog or popup is open and back to 0 otherwise, so
        // the screen behind is dimmed.
        if (!busyA && !settingsPanelOpen && !sharePanelOpen) {
            fader.fadeTo(1, 0, 16);
        } else {
            fader.fadeTo(1, 64, 16);
        }
    }

    /** 毎フレームの描画 */
    private void drawScene() {
        switch (curProc) {
            case 0:
                clearScreen();
                break;
            case 1:
                drawLogo();
                break;
            case 2:
                drawTitle();
                break;
            case 3:
                drawYard();
                break;
            case 4:
                drawNotebook();
                break;
            case 5:
                drawAlbums();
                break;
            case 6:
                drawShop();
                break;
            case 7:
                drawPresentBox();
                break;
            case 8:
                drawGoodsList();
                break;
            case 10:
                drawHelp();
                break;
            case 11:
                drawCamera();
                break;
            case 12:
                drawFurniture();
                break;
            case 13:
                drawMementos();
                break;
            case 14:
                drawSupport();
                break;
            case 15:
                drawRemodel();
                break;
            default:
                break;
        }
        if (busyA) {
            // In the normal dialog the fader sits under the whole dialog. In the large one it is
            // drawn after the base image and item 5. The four corner regions are then redrawn over
            // it so they stay undimmed.
            if (!busyB) {
                fader.draw(1);
            }
            canvas.drawImage(images[243], 320.0F, 260.0F, 1);
            spriteManager.draw(5);
            if (busyB) {
                fader.draw(1);
                canvas.drawRegion(images[243], 0, 0, 155, 149, 166.0F, 322.0F, 0);
                canvas.drawRegion(images[243], 286, 0, 154, 149, 320.0F, 322.0F, 0);
                canvas.drawRegion(images[243], 0, 280, 155, 148, 166.0F, 470.0F, 0);
                canvas.drawRegion(images[243], 286, 280, 154, 148, 320.0F, 470.0F, 0);
                spriteManager.draw(6);
            }
        } else if (settingsPanelOpen) {
            fader.draw(1);
            // The popup panel is built from a top strip, the middle strip repeated twice and a
            // bottom strip, making a 400 px tall panel from one image.
            canvas.drawRegion(images[285], 0, 0, 578, 102, 31.0F, 320.0F, 0);
            canvas.drawRegion(images[285], 0, 100, 578, 102, 31.0F, 420.0F, 0);
            canvas.drawRegion(images[285], 0, 100, 578, 102, 31.0F, 520.0F, 0);
            canvas.drawRegion(images[285], 0, 198, 578, 100, 31.0F, 620.0F, 0);
        } else {
            fader.draw(1);
        }
        if (settingsPanelOpen) {
            drawSettingsPanel();
        }
        if (sharePanelOpen) {
            drawSharePanel();
        }
        // Common UI is drawn after popups, so it stays on top of them.
        drawOverlay();
        if (adviceShown) {
            drawItemDetail();
        }
        if (dimScreen || confirmingQuit) {
            spriteManager.draw(0);
            spriteManager.draw(1);
            spriteManager.draw(2);
            spriteManager.draw(3);
            spriteManager.draw(4);
        }
        // The dim layer goes over the sprite items drawn just above it. Alpha is restored to 255
        // afterwards so later draws are opaque.
        if (dimScreen) {
            canvas.setColor(0, 0, 0, 64);
            canvas.fillScreen();
            canvas.setAlpha(255);
        }
        if (confirmingQuit) {
            canvas.drawImageScaled(bannerImage, 0.0F, 160.0F, 640.0F, 640.0F, 0);
        }
        // pulseMark is cleared on every draw, so it must be set each frame to keep the mark
        // visible.
        if (pulseMark) {
            pulseMark = false;
            canvas.setScale(1.0F + input.pingPong(tick, 20) / 100.0F);
            canvas.drawImage(images[315], 320.0F, 480.0F, 19);
            canvas.setScale(1.0F);
        }
    }

    private void setUp() {
        hideBanner();
        this.canvas = getGraphics();
        this.input = getGSystem();
        this.sound = getAudio();
        this.sound.init(this.activity);
        this.sound.setChannelCount(12);
        this.messageWindow = new AnimationPlayer(this);
        this.dialog = new DialogBox(this);
        this.messageWindow.script = this.dialog;
        this.messageWindow.setArea(50, 670, 320);
        this.messageWindow.fontSize = 27;
        this.dialog.setPalette(this.colorPalette.length, this.colorPalette);
        this.fader = new ScreenFader(this, 4);
        postSceneSwitch();
        this.advAppManager = new AdvAppManager(this, this.activity.uiHandler, this.activity.dialogTask);
        // Requires itemCosts to hold at least 32 entries; each gets its own index.
        for (int i = 0; i < 32; i++) {
            this.itemCosts[i] = (short) i;
        }
        this.spriteManager = new SpriteManager(this);
        this.spriteManager.visible = true;
        this.input.setDebug(this.debugMode);
        this.effectList = new EffectList();
        this.initialized2 = false;

        this.paused = false;
        this.random = new Random();
        this.random.setSeed(System.currentTimeMillis());

        this.statusText = "";
        // If the version lookup fails, statusText stays empty and the title shows only "Ver. ".
        try {
            this.statusText = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        // 16 points with three floats each fill the 48 slots; only x and y are read.
        float[] coords = new float[48];
        this.canvas.computeCirclePoints(coords, 16, 0.0f, 0.0f, 125.0f);
        // The loop runs 17 times over 16 points; i % 16 makes point 16 repeat point 0 so the ring
        // is closed.
        for (int i = 0; i < 17; i++) {
            this.layouts[0][i][0] = (int) coords[(i % 16) * 3 + 0];
            // The y component is squashed into an ellipse: radius 125 scaled by 90/250 gives 45,
            // matching offsets[0] below and the fallback table.
            this.layouts[0][i][1] = (int) (coords[(i % 16) * 3 + 1] * 90.0f / 250.0f);
        }
        this.canvas.computeCirclePoints(coords, 16, 0.0f, 0.0f, 185.0f);
        for (int i = 0; i < 17; i++) {
            this.layouts[1][i][0] = (int) coords[(i % 16) * 3 + 0];
            // Same flattening for the larger ring: 185 × 130 / 370 = 65.
            this.layouts[1][i][1] = (int) (coords[(i % 16) * 3 + 1] * 130.0f / 370.0f);
        }
        this.canvas.computeCirclePoints(coords, 16, 0.0f, 0.0f, 100.0f);
        for (int i = 0; i < 17; i++) {
            this.layouts[2][i][0] = (int) coords[(i % 16) * 3 + 0];
            this.layouts[2][i][1] = (int) coords[(i % 16) * 3 + 1];
        }

        // Fixed points used when the computed circle came back empty
        if (this.layouts[0][0][0] == 0 && this.layouts[0][0][1] == 0) {
            int[][][] pts = {
                {{125, 0}, {115, 17}, {88, 31}, {47, 41}, {0, 45}, {-47, 41}, {-88, 31}, {-115, 17}, {-125, 0}, {-115, -17}, {-88, -31}, {-47, -41}, {0, -45}, {47, -41}, {88, -31}, {115, -17}, {125, 0}},
                {{185, 0}, {170, 24}, {130, 45}, {70, 60}, {0, 65}, {-70, 60}, {-130, 45}, {-170, 24}, {-185, 0}, {-170, -24}, {-130, -45}, {-70, -60}, {0, -65}, {70, -60}, {130, -45}, {170, -24}, {185, 0}},
                {{100, 0}, {92, 38}, {70, 70}, {38, 92}, {0, 100}, {-38, 92}, {-70, 70}, {-92, 38}, {-100, 0}, {-92, -38}, {-70, -70}, {-38, -92}, {0, -100}, {38, -92}, {70, -70}, {92, -38}, {100, 0}}
            };
            for (int j = 0; j < 3; j++) {
                for (int i = 0; i < 17; i++) {
                    this.layouts[j][i][0] = pts[j][i][0];
                    this.layouts[j][i][1] = pts[j][i][1];
                }
            }
        }

        // Each row is the bounding box x, y, width, height of the matching ring in layouts, e.g.
        // -125, -45, 250, 90 for the 125 by 45 ellipse.
        this.offsets[0][0] = -125;
        this.offsets[0][1] = -45;
        this.offsets[0][2] = 250;
        this.offsets[0][3] = 90;
        this.offsets[1][0] = -185;
        this.offsets[1][1] = -65;
        this.offsets[1][2] = 370;
        this.offsets[1][3] = 130;
        this.offsets[2][0] = -100;
        this.offsets[2][1] = -100;
        this.offsets[2][2] = 200;
        this.offsets[2][3] = 200;
        // Each call adds canvas.offsetY to entries 1 and 3 of every anchor again, so setUp must
        // run only once per loaded table or the anchors drift further down each time.
        for (int j = 0; j < this.roomSpotPositions.length; j++) {
            for (int i = 0; i < this.roomSpotPositions[j].length; i++) {
                this.roomSpotPositions[j][i][1] = this.roomSpotPositions[j][i][1] + this.canvas.offsetY;
                int[] iArr = this.roomSpotPositions[j][i];
                iArr[3] = iArr[3] + this.canvas.offsetY;
            }
        }
        // Which fade is started depends on whether this screen was entered through a transition.
        if (this.isTransitioning) {
            startFade(2, 4, 4);
        } else {
            startFade(1, 0, 4);
        }
    }

    private void clearScreen() {
        this.canvas.setColor(0, 0, 0, 255);
        this.canvas.fillScreen();
    }

    // Initializes a fresh save and upgrades older save layouts step by step
    private void upgradeSave() {
        // counters[1] == 0 marks a fresh save; it is stamped straight to layout 5 so none of the
        // upgrade blocks below run on it.
        if (this.counters[1] == 0) {
            this.counters[0] = 5;
            this.counters[1] = 1;
            this.counters[2] = 7;
            this.counters[3] = 7;
            this.counters[4] = 1;
            this.counters[5] = 60;
            this.counters[6] = 0;
            this.counters[18] = 0;
            this.ownedCounts[0] = 100;
            for (int i = 0; i < this.slotIds.length; i++) {
                // -1 marks an empty slot; updateSlots skips these.
                this.slotIds[i] = -1;
            }
            for (int i = 0; i < 5; i++) {
                this.acceptedWords[i] = "";
            }
            this.counters[10] = 0;
            this.counters[11] = 0;
            this.counters[12] = 0;
            // Only flags 10 to 49 are cleared; flags 0 to 9 keep their values.
            for (int i = 10; i < 50; i++) {
                this.flagBits[i] = 0;
            }
            this.lastAikotoba = "";
            if (this.firstVisit) {
                this.slotIds[1] = 13;
            }
            this.presentCount = 0;
            this.counters[13] = 1;
            this.counters[16] = 0;
            saveGame(true);
        }
        // Upgrades are chained in ascending order and each one bumps counters[0] by one, so a
        // layout-1 save passes through 2, 3 and 4 in this single call and ends at 5. Keep new
        // steps in order and saved individually.
        if (this.counters[0] == 1) {
            // A backup is taken before this step overwrites slots 10 to 29.
            saveBackupSystem();
            this.counters[0] = 2;
            for (int i = 10; i < 30; i++) {
                this.slotIds[i] = -1;
            }
            this.counters[10] = 0;
            this.counters[11] = 0;
            this.counters[12] = 0;
            setFlag(30);
            setFlag(31);
            saveData();
        }
        if (this.counters[0] == 2) {
            for (int i = 10; i < 50; i++) {
                this.flagBits[i] = 0;
            }
            this.lastAikotoba = "";
            this.counters[0] = 3;
            saveData();
        }
        if (this.counters[0] == 3) {
            this.counters[14] = 0;
            this.counters[16] = 0;
            for (int j = 0; j < 10; j++) {
                for (int i = 0; i < 30; i++) {
                    this.collection[j][i] = -1;
                }
            }
            this.counters[0] = 4;
            saveData();
        }
        if (this.counters[0] == 4) {
            // A backup is taken before album, slot and cat flag data are cleared.
            saveBackupSystem();
            this.albumBits[140][0] = 0;
            this.albumBits[140][1] = 0;
            this.coverPhotos[140] = -1;
            this.counters[0] = 5;
            this.counters[18] = 0;
            for (int i = 0; i < 5; i++) {
                this.acceptedWords[i] = "";
            }
            for (int i = 0; i < MAX_CATS; i++) {
                for (int j = 0; j < 100; j++) {
                    this.catFlags[i][j + 100] = 0;
                }
            }
            saveData();
        }
        // ownedCounts[0] is reset to 100 on every load, whatever the save held.
        this.ownedCounts[0] = 100;
        if (this.cheatMode) {
            this.counters[5] = 99999;
            this.counters[6] = 999;
            saveGame(true);
        }
        // Volumes are stored in steps of ten; the default 7 becomes 70.
        this.sound.setBgmVolume(this.counters[3] * 10);
        this.sound.setSeVolume(this.counters[2] * 10);
    }

    private void updateLoading() {
        // Any touch during loading is remembered and lets the wait end early.
        if (this.input.isTouching()) {
            this.loadingTapped = true;
        }
        switch (this.state) {
            case 0:
                this.confirmingQuit = false;
                if (this.bannerImage != null) {
                    this.input.releaseTexture(this.bannerImage);
                    this.bannerImage = null;
                }
                if (this.logoImage != null) {
                    this.input.releaseTexture(this.logoImage);
                    this.logoImage = null;
                }
                if (this.gearImage != null) {
                    this.input.releaseTexture(this.gearImage);
                    this.gearImage = null;
                }
                this.logoImage = this.input.loadTexture("hplogo");
                this.gearImage = this.input.loadTexture("load_gear");
                this.state = 1;
                this.stateTimer = 0;
                // The second start call follows the first, so the first only sets the start point
                // of the fade.
                this.fader.fadeTo(0, 255, 0);
                this.fader.fadeTo(0, 0, 64);
                this.loadingTapped = false;
                return;
            case 1:
                this.stateTimer++;
                // Waits nine frames before timing starts.
                if (this.stateTimer > 8) {
                    this.state = 2;
                    this.startTime = System.currentTimeMillis();
                }
                return;
            case 2:
                this.stateTimer++;
                // Animations are loaded here once; this frame falls through to the time check.
                if (!this.bootTaskPending) {
                    if (this.activity.dialogHandler != null) {
                        this.activity.dialogHandler.removeCallbacks(this.activity.pendingTask);
                        this.activity.pendingTask = null;
                    }
                    loadAnimations();
                    this.state = 3;
                    break;
                } else {
                    return;
                }
            case 3:
                break;
            default:
                return;
        }
        // Elapsed time in tenths of a second; a tap shortens the wait
        long delta = (System.currentTimeMillis() - this.startTime) / 100;
        // A negative difference means the clock went backwards; it is treated as 5 seconds, which
        // passes the 3-second limit so loading cannot hang.
        if (delta < 0) {
            delta = 50;
        }
        // delta is in tenths of a second: 3.1 s gives 31 and ends loading on its own, while after
        // a tap 0.6 s (delta 6) is enough.
        if (delta > 30 || (this.loadingTapped && delta > 5)) {
            this.stateTimer = 0;
            this.state = 4;
            this.activity.onLoadingFinished();
            startFade(2, 4, 4);
        }
    }

    private void drawLogo() {
        this.canvas.setColor(255, 255, 255, 255);
        this.canvas.fillScreen();
        if (this.logoImage != null) {
            this.canvas.drawImage(this.logoImage, 320.0f, 480.0f, 3);
        }
    }

    private void updateTitle() {
        switch (this.state) {
            case 0:
                this.hold = false;
                this.awaitingResponse = false;
                this.confirmed = false;
                this.cooldown = 0;
                this.exitRequested = false;
                this.closing = false;
                if (this.logoImage != null) {
                    this.input.releaseTexture(this.logoImage);
                    this.logoImage = null;
                }
                if (this.gearImage != null) {
                    this.input.releaseTexture(this.gearImage);
                    this.gearImage = null;
                }
                if (this.stateTimer == 0) {
                    if (this.isTransitioning) {
                        onButtonPressed(0);
                    }
                    this.fader.fadeTo(2, 0, 255);
                    this.busyA = false;
                    this.busyB = false;
                    this.animators[2].setMotion(this.random.nextInt(7));
                    if (!this.isTransitioning) {
                        // A failed load shows the create-save prompt and waits in state 50 for the
                        // answer.
                        if (!loadSaveData(false)) {
                            showMessage("未发现存档%r要制作%r新的存档吗？", 140);
                            this.state = 50;
                            break;
                        } else {
                            upgradeSave();
                        }
                    }
                    if (this.yardViewport == null) {
                        // The -640 and +640 cancel, so the width is canvas.width + 780; a 640 wide
                        // canvas gives 1420.
                        int vx = (((this.canvas.width - 640) + 640) + 770) + 10;
                        this.yardViewport = new Viewport(this.input, -this.canvas.offsetX, -this.canvas.offsetY, this.canvas.width, this.canvas.height, vx, this.canvas.height, 0.64f);
                        this.yardViewport.setScrollArea(-this.canvas.offsetX, (-this.canvas.offsetY) - 200, this.canvas.width, 40);
                        this.yardViewport.x = this.scrollX;
                    }
                }
                this.stateTimer++;
                // Save-dependent setup starts on the sixth frame of state 0.
                if (this.stateTimer > 5) {
                    updateEventDay();
                    updateSeasonal();
                    loadSaveData(true);
                    this.delayTimer = 0;
                    if (!this.isTransitioning) {
                        // Run the script entry until it finishes
                        this.dialog.loadScript("evt00_data", "ENTRY_01_NEKO");
                        // The script is stepped to completion inside one frame, so it must reach
                        // state 0 on its own or this loop never returns.
                        do {
                            this.dialog.step();
                        } while (this.dialog.getState() != 0);
                    }
                    for (int i = 0; i < MAX_CATS; i++) {
                        // Active cats with no name (null or empty) get their label as the name.
                        if (this.active[i] && (this.catLabels[i] == null || this.catLabels[i].equals(""))) {
                            this.catLabels[i] = this.nameStrings[i];
                        }
                    }
                    this.state = 1;
                    this.stateTimer = 0;
                    break;
                }
                break;
            case 1:
                this.faceLoaded = false;
                this.input.openArchive(0, "img_face");
                // Cases 1 to 11 do one chunk of loading per frame, so the title screen and its
                // progress pips keep updating between chunks.
                for (int i = 0; i < 46; i++) {
                    if (this.catImages[i] == null) {
                        this.catImages[i] = this.input.loadTexture(0, i);
                    }
                }
                this.input.closeArchive(0);
                this.state = 2;
                break;
            case 2:
                updateGoodsRange(1, 0, 50);
                this.state = 3;
                break;
            case 3:
                updateGoodsRange(1, 50, 50);
                this.state = 4;
                break;
            case 4:
                this.state = 5;
                break;
            case 5:
                if (!this.isTransitioning) {
                    this.dialog.loadScript("evt00_data", "ENTRY_02_GOODS");
                    do {
                        this.dialog.step();
                    } while (this.dialog.getState() != 0);
                    this.dialog.loadScript("evt00_data", "ENTRY_03_SHOP");
                    do {
                        this.dialog.step();
                    } while (this.dialog.getState() != 0);
                    this.dialog.loadScript("evt00_data", "ENTRY_04_TAKARA");
                    do {
                        this.dialog.step();
                    } while (this.dialog.getState() != 0);
                }
                this.state = 6;
                break;
            case 6:
                loadGoodsImages(0);
                this.state = 7;
                break;
            case 7:
                refreshSlots();
                this.state = 8;
                break;
            case 8:
                // When flag 6 is set, time is not advanced and slots are not rechecked on this
                // load.
                if (!isFlagSet(6)) {
                    int tmpElapsed = advanceTime(false);
                    // Retry a few times when time passed but no cat showed up
                    if (tmpElapsed > 0 && countOccupied() == 0) {
                        for (int i = 0; i < 3; i++) {
                            advanceTime(true);
                            if (countOccupied() > 0) {
                                break;
                            }
                        }
                    }
                    updateSlots();
                }
                this.state = 9;
                break;
            case 9:
                // Sounds are loaded in two halves over two frames; with an odd length the second
                // half gets the extra entry, e.g. 11 names load as 0 to 4, then 5 to 10.
                for (int i = 0; i < this.itemTitles.length / 2; i++) {
                    if (this.itemTitles[i] != null) {
                        this.sound.loadSound(this.itemTitles[i], i);
                    }
                }
                this.state = 10;
                break;
            case 10:
                for (int i = this.itemTitles.length / 2; i < this.itemTitles.length; i++) {
                    if (this.itemTitles[i] != null) {
                        this.sound.loadSound(this.itemTitles[i], i);
                    }
                }
                this.state = 11;
                break;
            case 11:
                saveData();
                loadBackground(true);
                this.input.openArchive(0, "img_a_face");
                int[] faceCats = new int[30];
                int faceCount = 0;
                // Only indices 0 to 26 with nonzero visitCounts and catSeenFlags are candidates for the
                // face image.
                for (int i = 0; i < 27; i++) {
                    if (!(this.visitCounts[i] == 0 || this.catSeenFlags[i] == 0)) {
                        faceCats[faceCount] = i;
                        faceCount++;
                    }
                }
                // With no qualifying index, 0 is used so that nextInt gets a positive bound;
                // nextInt(0) would throw.
                if (faceCount == 0) {
                    faceCats[0] = 0;
                    faceCount = 1;
                }
                // The previous image is released before its field is replaced.
                if (this.balloonCatFace != null) {
                    this.input.releaseTexture(this.balloonCatFace);
                }
                this.balloonCatFace = this.input.loadTexture(0, faceCats[this.random.nextInt(faceCount)]);
                this.input.closeArchive(0);
                this.input.openArchive(0, "img_flyer");
                int[] flyerCats = new int[30];
                int flyerCount = 0;
                for (int i = 0; i < 27; i++) {
                    if (!(this.visitCounts[i] == 0 || this.catSeenFlags[i] == 0)) {
                        flyerCats[flyerCount] = i;
                        flyerCount++;
                    }
                }
                if (flyerCount == 0) {
                    flyerCats[0] = 0;
                    flyerCount = 1;
                }
                if (this.flyerImage != null) {
                    this.input.releaseTexture(this.flyerImage);
                }
                this.flyerIndex = flyerCats[this.random.nextInt(flyerCount)];
                this.flyerImage = this.input.loadTexture(0, this.flyerIndex);
                this.closing = true;
                this.input.closeArchive(0);
                this.stateTimer = 0;
                startFade(3, 4, 4);
                this.ready = true;
                this.isTransitioning = false;
                this.animating[0] = true;
                this.animating[1] = true;
                this.ownedCounts[0] = 100;
                this.state = 12;
                this.selectedFlyer = -1;
                refreshSlotCounts();
                break;
            case 50:
                if (!this.confirmDialogOpen) {
                    // endChoice 0 means the player chose to create a new save; any other choice
                    // leads to the quit prompt.
                    if (this.endChoice == 0) {
                        loadSaveData(true);
                        upgradeSave();
                        if (this.yardViewport == null) {
                            int vx = (((this.canvas.width - 640) + 640) + 770) + 10;
                            this.yardViewport = new Viewport(this.input, -this.canvas.offsetX, -this.canvas.offsetY, this.canvas.width, this.canvas.height, vx, this.canvas.height, 0.64f);
                            this.yardViewport.setScrollArea(-this.canvas.offsetX, (-this.canvas.offsetY) - 200, this.canvas.width, 40);
                            this.yardViewport.x = this.scrollX;
                        }
                        // Setting stateTimer to 1 before returning to state 0 skips the
                        // first-frame block, so the save that was just created is not checked
                        // again and the "no save" prompt is not shown a second time.
                        this.stateTimer = 1;
                        this.state = 0;
                        break;
                    } else {
                        showMessage("结束游戏吗？%r选择「否」%r继续游戏", 140);
                        this.state = 51;
                        break;
                    }
                }
                break;
            case 51:
                if (!this.confirmDialogOpen) {
                    if (this.endChoice == 0) {
                        this.state = 52;
                        this.stateTimer = 0;
                        this.fader.fadeTo(0, 255, 64);
                        break;
                    } else {
                        // Declining to quit goes back to state 0 with stateTimer 0, so the missing
                        // save is detected and the prompt shown again.
                        this.state = 0;
                        this.stateTimer = 0;
                        break;
                    }
                }
                break;
            case 52:
                this.stateTimer++;
                // Waits five frames for the fade-out started in state 51 before leaving.
                if (this.stateTimer > 4) {
                    exitGame();
                    break;
                }
                break;
            default:
                break;
        }
    }

    private void drawTitle() {
        this.canvas.setColor(255, 255, 255, 255);
        this.canvas.fillScreen();
        this.canvas.setColor(22, 16, 0);
        this.canvas.setFontSize(20);
        this.canvas.drawString("Ver. " + this.statusText, 10 - this.canvas.offsetX, 10 - this.canvas.offsetY, 0);
        this.canvas.drawImage(this.images[217], 320.0f, this.canvas.height - this.canvas.offsetY, 9);
        this.canvas.drawImage(this.images[220], 320.0f, 260.0f, 1);
        for (int i = 0; i < 10; i++) {
            if (this.state < 20) {
                // While loading (state below 20) the first state - 1 pips use image 219 and the
                // rest 218; in state 4, pips 0 to 2 are 219. States 50 to 52 show all pips as 218.
                this.canvas.drawImage(this.images[this.state - 1 <= i ? 218 : 219], (i * 50) + 70, ((i % 2) * 45) + 571, 0);
            } else {
                this.canvas.drawImage(this.images[218], (i * 50) + 70, ((i % 2) * 45) + 571, 0);
            }
        }
        this.animators[2].draw(this.canvas, 540, this.canvas.offsetY + 882, 0, 0);
        // While a confirm prompt state is active but its dialog is closed, the screen is dimmed.
        if ((this.state == 50 || this.state == 51) && !this.confirmDialogOpen) {
            this.canvas.setColor(0, 0, 0, 64);
            this.canvas.fillScreen();
            this.canvas.setAlpha(255);
        }
    }

    private void updateTimers() {
        for (int i = 0; i < MAX_CATS; i++) {
            if (this.active[i]) {
                if (this.catData[i][3] > 0) {
                    this.catData[i][3]--;
                }
                if (this.catData[i][2] > 0) {
                    this.catData[i][2]--;
                    // Only the step from 1 to 0 gets here, so the cat is harvested and named once
                    // per countdown.
                    if (this.catData[i][2] == 0) {
                        harvestCat(i, true);
                        addRecentName(this.nameStrings[i] + "返回");
                    }
                }
            }
        }
    }

    private void updateSlots() {
        for (int i = 0; i < this.slotIds.length; i++) {
            // Slots holding -1 are empty and keep their previous slotHasCat value.
            if (this.slotIds[i] >= 0) {
                this.slotHasCat[i] = markMatches(i, true);
            }
        }
    }

    private int countOccupied() {
        int count = 0;
        for (int i = 0; i < MAX_CATS; i++) {
            if (this.active[i] && isOccupied(i)) {
                count++;
            }
        }
        return count;
    }

    // Per-frame update of the main screen state machine.
    private void updateYard() {
        // States: 0 enters the screen, 1 rebuilds the buttons, 2 is idle, 5 and 6 handle quitting,
        // 10 is the page menu, 20 and 21 pick and apply a slot item, 25 waits to leave, and 50 to
        // 52 run the gift sequence.
        switch(this.state) {
            case 0:
                releaseImageGroup(0);
                onButtonPressed(4);
                showSubtitle("bgm_main");
                updateSlots();
                // falls through to rebuild the main screen buttons
            case 1:
                // Every pass through state 1 clears all buttons first, so the adds below never
                // stack on a previous set.
                spriteManager.clear();
                busyA = false;
                busyB = false;
                // Subtracting the canvas offset keeps this button 10 px in from the visible
                // top-left corner, whatever the offset is.
                spriteManager.addButton(0, 230, 230, -1, null, (10 - this.canvas.offsetX), (10 - this.canvas.offsetY), 122, 128, 0, 0);
                // Indexes 0 and 7 are the two slot positions. Case 30 reaches them as currentSlot
                // * 7, so slot 1 maps to index 7.
                if (slotIds[0] >= 0){addPolygonButton(1,0,roomSpotPositions[counters[14]][0][2],roomSpotPositions[counters[14]][0][3],30,0);}
                if (slotIds[7] >= 0){addPolygonButton(3,0,roomSpotPositions[counters[14]][7][2],roomSpotPositions[counters[14]][7][3],30,1);}
                if (isFlagSet(10)){
                    if (slotIds[0] < 0){
                        // The button sits 42+10 px left of and 102+10 px above the frame point.
                        // For example, a frame point of (300, 400) gives (248, 288).
                        if(animating[0]){spriteManager.addButton(1, 1000, 1000, -1, null, (roomSpotPositions[counters[14]][0][2]- 42- 10), (roomSpotPositions[counters[14]][0][3]- 102- 10), 104, 122, 42, 0);}
                    }
                    if (slotIds[7] < 0 && animating[1]){
                        if (isFlagSet(20)){spriteManager.addButton(3, 1000, 1000, -1, null, (roomSpotPositions[counters[14]][7][2]- 42- 10), (roomSpotPositions[counters[14]][7][3]- 102- 10), 104, 122, 42, 1);}
                    }
                }
                if (this.presentCount > 0) {
                    spriteManager.addButton(2, 258, 258, -1, null, 370, (this.canvas.height - this.canvas.offsetY - 70), 230, 68, 4, 0);
                }
                // State 1 runs once per rebuild and always leaves for the idle state.
                this.state = 2;
                if(isFlagSet(21)){
                    clearFlag(21);
                    setAdvice(20);
                }
                if(!isFlagSet(1)&&!isFlagSet(10)){
                    setAdvice(10);
                    showHintArrow(0);
                }
                if(isFlagSet(5)){
                    clearFlag(1);
                    setAdvice(18);
                }
                if (isFlagSet(10)){placeSprites(true);}
                if (isFlagSet(10)){
                    // Integer division truncates toward zero, so a timeStamp of -300999 gives -300
                    // and shows nothing. The message needs at least -301000, and only appears when
                    // no advice is pending.
                    if(advice<=0 && timeStamp/1000 < -300){
                        setSystemMessage("返回上次更新%r之前的时间点%r[" + formatDate((timestamps[0] - timeStamp)) + "]");
                    }
                }
                // Clears the last picked id and photo index so a new action never starts from a
                // stale choice.
                currentId = -1;
                pendingPhotoIndex = -1;
                break;
            case 2:
                if (faceLoaded) {
                	initialized=false;
                    isTransitioning = true;
                    curProc = 2;
                    nextProc = 2;
                    state = 0;
                    stateTimer = 0;
                    spriteManager.clear();
                    releaseSprites();
                }
                // The hold count only grows while at least two icons are hit and a touch is held.
                // Any other frame resets it to 0.
                if(countHitIcons()>=2 && input.isTouching()){
                	holdFrames++;
                }
                else{
                	holdFrames = 0;
                }
                // The 41st held frame toggles the gauge. Because the count is reset afterwards,
                // holding on toggles again only after another 41 frames.
                if(holdFrames > 40){
                	if(!gaugeShown){
                		gaugeShown=true;
                		initGauge();
                	}
                	else{
                		gaugeShown=false;
                		gauge = null;
                	}
                	holdFrames = 0;
                }
                
                // While the gauge is shown, the rest of the idle work is skipped, so menu actions
                // and gift arrivals wait until it is closed.
                if (gaugeShown) {
                	gauge.update();
                	break;
                }
                else{
	                if(isFlagSet(2) && this.pendingAction < 0 && input.isTapped()) {
	                    setAdvice(11);
	                }
	                
	                if(isFlagSet(30)){
	                	clearFlag(30);
	                	setAdvice(21);
	                } else if(isFlagSet(31)){
	                	clearFlag(31);
	                	setAdvice(22);
	                }
	                
	                // Buttons 1, 3 and 12 to 31 follow the scroll. For example, a scrollX of 40
	                // gives an x offset of -120.
	                spriteManager.setOffset(1, -80-scrollX, 0);
	                spriteManager.setOffset(3, -80-scrollX, 0);
	                for(int i = 12; i < 32; i++){
	                	spriteManager.setOffset(i, -80-scrollX, 0);
	                }
	                
	                // counters[12] holds a gift index plus one, so 0 means no gift. A gift is only
	                // started when no advice is pending.
	                if(advice == 0 && counters[12] > 0){
	                   	// scrollX is read from the yardViewport before the buttons are cleared.
	                   	scrollX = (int)yardViewport.x;
	            		spriteManager.clear();
	            		
	            		giftIndex = counters[12]-1;
	            		selectedIndex = giftTypeIds[catSpriteIndex[giftIndex]];

	                	Resources.splitLines(catLabels[giftIndex] + "%r送出了【礼物】", giftMessages);

	            		//猫トリミングスプライト準備
	            		buildNekoSprite(giftIndex);
	
	            		//アイテム読み込み
	            		if(giftImage != null){
	                        input.releaseTexture(giftImage);
	                        giftImage = null;
	                    }
	
	                    // The texture is taken while bank 0 is loaded, and then the bank is
	                    // released. giftImage is released on its own in state 52.
	                    input.openArchive(0, "img_takara");
	                    giftImage = (input.loadTexture(0, giftFrameIds[selectedIndex]));
	                    input.closeArchive(0);
	            		
	                    input.openArchive(0, "anm_sys_anime");
	                    input.openArchive(1, "img_sys_anime");
	                    
	                    animators[0] = new NekoSprite(input);
	                    animators[0].init();
	                    animators[0].setAnimation(input.loadAnimation(0, 0), 0);

	                    // The sprite's texture is taken from bank 1 before both banks are
	                    // released.
	                    animators[0].textures[0] = (input.loadTexture(1, 0));
	                    input.closeArchive(1);
	                    input.closeArchive(0);
	
	                    //アニメ開始
	                    if(giftIndex < 100){
	                    	giftX = 900;
	                    } else{
	                    	giftX = 320;
	                    	giftScale = 0;
	                    }
	                    state = 50;
	            		stateTimer = 0;
	            		fader.fadeTo(2, 232, 5);
	            		break;
	                }
                }
                    // This switch is only reached when the gauge is off and no gift has started
                    // this frame.
                    switch (this.pendingAction) {
                        case 0:
                            showPageMenu(9);
                            this.state = 10;
                            break;
                        case 1:
                        	sound.playSe(6);
                            setYesNo("结束游戏吗？");
                            this.state = 5;
                            break;
                        case 4:
                        	sound.playSe(0);
                            startFade(7, 4, 4);
                            spriteManager.removeGroup(5);
                            spriteManager.removeFrom(0);
                            break;
                        case 21:
                            if (spriteManager.longPressed) {
                            	sound.playSe(0);
                                pendingPhotoIndex = (spriteManager.getParam(0));
                                startFade(11, 0, 0);
                                spriteManager.removeGroup(5);
                                spriteManager.removeFrom(0);
                            } else {
                                int t = this.easingIds[(spriteManager.getParam(0))];
                                sound.playSe(0);
                                this.currentId = t;
                                startFade(4, 4, 4);
                                spriteManager.removeFrom(0);
                            }
                            break;

                        case 30:
                            // Selection 0 picks slot 0 and anything else picks slot 1. The
                            // matching slotIds index is then 0 or 7.
                            if(spriteManager.getParam(0) == 0){
                                currentSlot = 0;
                            } else {
                                currentSlot = 1;
                            }

                            showConfirmDialog(slotIds[currentSlot * 7 + 0]);

                            // Buttons 28 and 29 are the arrows of the item dialog. State 20
                            // removes them when the dialog closes.
                            spriteManager.addButton(28,12,12,-1, null, 121, 250 , 58, 88, 10, 0); 
                            spriteManager.addButton(29,13,13,-1, null, 481, 250 , 58, 88, 11, 0); 
                            this.state = 20;
                            sound.playSe(6);
                            break;

                        case 42: //銀魚確認
                            // Selections 0 and 1 map to buttons 1 and 3 through *2+1, which are
                            // the ids added in state 1.
                            animating[spriteManager.getParam(0)] = false;
            	        	spriteManager.removeButton(((spriteManager.getParam(0) * 2) + 1));
                        	setSystemMessage("没有足够的银鱼");
                            break;
                    }
                // The yardViewport only scrolls the view while no action is pending.
                if(pendingAction<0){
                updateCursor();
                }
                break;
            case 5:
                // Nothing happens until the dialog is closed. An endChoice of 0 means yes, which
                // fades out and quits.
                if (!this.confirmDialogOpen) {
                    if (this.endChoice == 0) {
                        this.state = 6;
                        this.stateTimer = 0;
                        fader.fadeTo(0, 255, 64);
                    } else {
                        this.state = 2;
                        sound.playSe(1);
                    }
                }
                break;
            case 6:
                // stateTimer starts at 0, so exitGame runs on the fifth frame and every frame
                // after it.
                stateTimer++;
                if (stateTimer > 4) {
                	exitGame();
                }
                break;
            case 10:
                if (handleTouch()) {
                    state = 1;
                }
                break;
            case 20:
                // The latch is cleared only on release, so one drag steps the item at most once.
                if (!input.isTouching()) {
                    swipeLatched = false;
                }
                if(pendingAction == -1 && !swipeLatched) {
                    if(input.isDraggingIn(170, 160, 300, 260)) {
                        // A drag of more than 80 px to the right steps to the previous item (-1),
                        // and one to the left steps to the next item (+1). Only drags within the
                        // dialog rectangle count.
                        if(input.x[input.pointer] - input.startX[input.pointer] > 80) {
                            pendingAction = 10;
                            swipeLatched = true;
                        } else if(input.x[input.pointer] - input.startX[input.pointer] < (-80)) {
                            pendingAction = 11;
                            swipeLatched = true;
                        }
                    }
                }

                switch(pendingAction) {
                    case 10:
                        showConfirmDialog(nextInRing(pendingCategory, -1));
                        sound.playSe(2);
                        break;
                    case 11:
                        showConfirmDialog(nextInRing(pendingCategory, 1));
                        sound.playSe(2);
                        break;
                }
                if (!this.confirmDialogOpen) {
                    adviceShown = false;
                    spriteManager.removeButton(28);
                    spriteManager.removeButton(29);
                    if(this.endChoice == 0) {

                        // Category 0 skips the stock check. A category with none owned shows a
                        // message and goes to state 25 instead of applying.
                        if(pendingCategory != 0) {
                            if(ownedCounts[pendingCategory] == 0) {
                            	setSystemMessage(itemNames[pendingCategory] + "所持%r数量不足");
                                state = 25;
                                break;
                            }
                        }

                        this.state = 21;
                        this.stateTimer = 0;
                        fader.fadeTo(0, 255, 64);
                    } else {
                        this.state = 1;
                        sound.playSe(1);
                    }
                }

                break;
            case 21:
                // The slot is changed while the screen is faded out. Starting from 0, the counter
                // passes 5 on the seventh frame.
                if (stateTimer > 5) {
                    setSlot(catSlot, pendingCategory);
                    this.state = 1;
                    this.sound.playSe(4);
                    this.stateTimer = 0;
                    fader.fadeTo(0, 0, 64);
                } else {
                    stateTimer++;
                }
                break;
            case 25:
                // The screen is left only after blocked has been cleared.
                if (!blocked) {
                    startFade(6, 4, 4);
                    spriteManager.removeGroup(5);
                    spriteManager.removeGroup(6);
                    spriteManager.removeGroup(0);
                    spriteManager.removeFrom(0);
                }
                break;
                
    		case 50: //礼物到来
	           	if (bgSprite != null) bgSprite.update();
            	stateTimer++;
            	
	           	// A slide starts after 40 frames and moves 5 px per frame. Going from 900 to 330
	           	// takes 570 / 5 = 114 frames.
	           	if(giftIndex < 100){
	           		if(stateTimer > 40) {
	           			giftX -= 5;
	           			if(giftX <= 330) {
	           				giftX = 330;
	            			state=51;
	            			stateTimer = 0;
	            			if(bgSprite != null){
	          					bgSprite.setMotion(1);
	          					}
	
	           			}
	           		}
	           	} else {
	           		// Growth starts after 80 frames and adds 0.03 per frame. Reaching 1 takes 34
	           		// frames, and the value is clamped to exactly 1.
	           		if(stateTimer > 80) {
	           			giftScale += 0.03f;
	           			if(giftScale >= 1) {
	           				giftScale = 1f;
	               			state=51;
		            		stateTimer = 0;
	                	}
	                }
	           	}

	
           		break;
    		case 51: //获得礼物信息展示
				stateTimer++;
				// Taps in the first 10 frames are ignored, so a tap made just before the state
				// change cannot skip the message.
				if(stateTimer > 10) {
					if(input.isTapped()){
						sound.playSe(7);
	           			state = 52;
	            		stateTimer = 0;
	            		// The gift flag is set and counters[12] cleared before saving, so the same
	            		// gift is not shown again after a reload.
	            		setFlag(catSpriteIndex[giftIndex]+100);
	            		counters[12] = 0;
                        saveData();
					}
				}
			
    			break;
    		case 52: //アイテムメッセージ
              	animators[0].update();

				stateTimer++;
				if(stateTimer > 10) {
					if(input.isTapped()){
						// A tap frees the cat sprite, the gift texture and the animation, then
						// returns to state 1 to rebuild the buttons cleared in state 2.
						if(bgSprite != null){
        					bgSprite.release();
        					bgSprite = null;
        				}
        				if(giftImage != null){
        					input.releaseTexture(giftImage);
        					giftImage=null;
        				}
      	            	animators[0].release();
						fader.fadeTo(2,0,64);

		            	state=1;
				}
			}
    		break;

        }
    }

    private void drawYard() {
        // Main scene = Background + UI
        drawBackground(true);

        fader.draw(2);
        
        // During the gift states, the gift overlay is drawn in place of the bottom counters and
        // the gauge.
        if(state >= 50 && state <60){
        	if(giftIndex < 100){
        		if(bgSprite != null) bgSprite.draw(canvas, giftX, (640), 0, 0); 
        	}
        	else{
    			// Nothing is drawn at scale 0, which is the state before growth starts.
    			if(giftScale > 0) {
    				canvas.setScale(giftScale, giftScale, giftScale);
    				if(bgSprite != null) bgSprite.draw(canvas, 320, (640), 0, 0); 
    				// The scale is reset so that later draws are not scaled.
    				canvas.setScale(1.0F);
    			}
    		}
    		
    		if(state == 52){
    			canvas.drawImage(images[295], 320, (200), 1);
    			canvas.drawImage(giftImage, 320, (370), 3);
    			canvas.setFontSize(24);
    			canvas.drawString(giftNames[selectedIndex], 320, (230), 1);
    			canvas.drawImage(images[317], boxPos[0], (680), 0);
                for(int i = 0; i < 4; i++){
                	// Empty lines are skipped. giftMessages must hold at least four entries.
                	if(!giftMessages[i].equals("")){
                		canvas.drawString(giftMessages[i], boxPos[0] + 48, 716+(i*36)+2, 0);
                	}
                }
                animators[0].draw(canvas, (320), (330), 0, 0); 
    		}
        }
        else{
	        drawButtons();
	
	        if(gaugeShown) drawGaugePanel();
        }
       
        
    }

    /**
     * The view follows the yardViewport only once flag 20 is set.
     */
    private void updateCursor() {
    	if(isFlagSet(20))
    	{
    		yardViewport.update();
    		scrollX = (int)yardViewport.x;
    	}
    	
    }

    /**
     * The panel covers the same rectangle that state 20 watches for drags.
     */
    private void drawItemDetail() {
        this.drawTiledBackground(170, 160, 300, 260);
        int catNo = pendingCategory;
        canvas.drawImage(itemImages[ imageIndex[catNo]], (320), (250), 1);
        canvas.setFontSize(28);
        canvas.setColor(0, 0, 0);
        canvas.drawString(itemNames[catNo], (320), (180), 1);
        if (collectable[catNo]) {
            drawIconAt(ownedCounts[catNo], 440, 360);
        }

        // The remaining bar is shown only for the item already in the chosen slot. catSlot 0 reads
        // index 0, and any other value reads index 1.
        if (pendingCategory == slotIds[catSlot]) {
            drawBar(200, 370, 240, getRemainingRatio(catSlot != 0 ? 1 : 0));
        }
    }
    
    private void clearHint() {
        hintArrowShown = false;
    }

    private void drawButtons() {
        // Both counters are placed 50 px above the visible bottom edge, with their numbers 38 px
        // lower than the icons.
        canvas.drawImage(images[221], 8, (canvas.height - canvas.offsetY - 50), 0);
        drawNumber(counters[5], 160, (canvas.height - canvas.offsetY - 50 + 38), 5);

        canvas.drawImage(images[222], (178), (canvas.height - canvas.offsetY - 50), 0);
        drawNumber(counters[6], 341, (canvas.height - canvas.offsetY - 50 + 38), 4);
    }

    // Handles the menu selection; returns true when the caller should rebuild the main screen.
    private boolean handleTouch()  {
        boolean exitApp = false;
        // While advice is showing, no menu input is handled.
        if (this.advice > 0) return false;
        // In this mode, action 1 cancels, and a tap in the 0,160 to 640,640 area opens the store
        // page. Either way the call returns false.
        if (confirmingQuit) {
            switch (pendingAction) {
                case 1:
                    sound.playSe(1);
                    confirmingQuit = false;
                    awaitingResponse = false;
                    break;
                default:
                    if (input.isTappedIn(0, 160, 640, 640))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id=com.example.game"));
                        activity.startActivity(intent);
                        confirmingQuit = false;
                        awaitingResponse = false;
                    }
                    break;
            }
            return false;
        }

        // After action 43, calls stay here until the prompt resolves. A yes arms confirmed, and
        // the resume task is then posted once the cooldown is 0 or the ad has closed.
        if (hold) {
            if (awaitingResponse) {
                if (confirmed && (cooldown == 0 || activity.adClosed)) {
                    confirmed = false;
                    cooldown = 0;
                    clearCallbacks();
                    activity.showAdTask = new ResumeRunnable(this);
                    activity.closeHandler.post(activity.showAdTask);
                }
            } else if (confirmDialogOpen) {
                // wait until the dialog is closed
            } else if (endChoice == 0) {
                sound.playSe(7);
                awaitingResponse = true;
                confirmed = true;
            } else {
                hold = false;
            }

            return false;
        }

        if (exitRequested) {
        		loadFlyer();
            exitRequested = false;

            return false;
        }

        if (closing) {
            closing = false;
            closePending = false;
        }

        // Flag 50 is set at the bottom of this pair, so advice 26 comes first and advice 27 comes
        // on a later call.
        if (isFlagSet(50) && !isFlagSet(49)) {
            setAdvice(27);
            
            setFlag(49);

            counters[15] = 1;
            saveData();
        }

        if (isFlagSet(20) && !isFlagSet(50)) {
            setAdvice(26);
            
            setFlag(50);
        }
        
        if (this.pendingAction >= 0) {
            activity.waitingInput = false;
        }

        // Most entries fade to another screen and clear groups 5 and 6. Only the cases that set
        // exitApp ask the caller to rebuild.
        switch (this.pendingAction) {
            case 1:
                sound.playSe(1);
                // With busyB set, the first press only closes the sub-panel and restores the
                // corner button. A later press exits.
                if(busyB){
                	busyB = false;
	                spriteManager.removeGroup(6);
	                spriteManager.removeFrom(5);
	                spriteManager.addButton(10, 226, 226, -1, null, 
	                        (10 - canvas.offsetX), (10 - canvas.offsetY), 122, 128, 1, 0);
                	return false;
                } else{ 
                	exitApp = true;
                	spriteManager.removeGroup(5);
                	spriteManager.removeFrom(0);
        }
        break;
            case 2:
            	sound.playSe(0);
                startFade(4, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 3:
            	sound.playSe(0);
                startFade(6, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                clearHint();
                break;
            case 4:
            	sound.playSe(0);
                startFade(7, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 5:
            	sound.playSe(0);
                startFade(8, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                clearHint();
                break;
            case 6:
            	sound.playSe(0);
                startFade(11, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 7:
            	sound.playSe(0);
                settingsPanelOpen = true;
                busyA = false;
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(5);
                spriteManager.addButton(0, 226, 226, -1, null,
                        (10 - canvas.offsetX), (10 - canvas.offsetY), 96, 102, 1, 0);
                exitApp = true;
                break;
            case 8:
            	sound.playSe(0);
                startFade(10, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 9:
            	sound.playSe(0);
                startFade(3, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                break;
                
            // This case sets up its own buttons and returns true straight away, skipping the
            // shared return.
            case 26: 
            	aikotobaWord = "";
            	startDailyRequest(dailyUrl);
	    		advAppManager.startLoad(3);				
            	sound.playSe(0);
            	sharePanelOpen = true;
                busyA = false;
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(5);
                spriteManager.addButton(0, 226, 226, -1, null,
                        (10 - canvas.offsetX), (10 - canvas.offsetY), 96, 102, 1, 0);
                spriteManager.addButton(1,254,254,-1,null, 115, (326), 190, 166, 27, 0); 							
                spriteManager.addButton(2,255,255,-1,null, 335, (326), 190, 166, 28, 0); 
                spriteManager.addButton(3,1000,1000,-1,null, 90, (518), 144, 144, 29, 0); 
                spriteManager.addButton(4,1000,1000,-1,null,247, (518), 144, 144, 29, 1); 
                spriteManager.addButton(5,1000,1000,-1,null, 404, (518), 144, 144, 29, 2); 
                spriteManager.addButton(6,1000,1000,-1,null, 190, (110), 260, 180, 41, 0);                 
				if(!isPackageInstalled("com.twitter.android")){
					spriteManager.disableButton(2);
				}
				
				focusRow = 0;	
				showBanner();
				return true;
                
            case 37:
            	sound.playSe(0);
                startFade(14, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                break;
                
            case 43:
            	// Setting hold routes the next calls into the prompt branch above, with a cooldown
            	// of 150.
            	cooldown = 150;
            	activity.runOnUiThread(new AdPromptRunnable(this));
	
				hold=true;
				sound.playSe(6);
				showMessage(catLabels[flyerIndex] + "要%r看一看广告%r吗？", 140);
            	
                break;
            case 44:
            	sound.playSe(0);
                startFade(15, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 35:
            	sound.playSe(0);
                startFade(13, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                break;
            case 47:
                if(isFlagSet(20)){
                    showSubMenu(9);
                }else{
                    showSubMenu(8);
                }
                break;

            case 48:
                showSubMenu(0);
                break;
            case 49:
            	sound.playSe(0);
                startFade(5, 4, 4);
                spriteManager.removeGroup(6);
                spriteManager.removeGroup(5);
                spriteManager.removeFrom(0);
                break;   
                
            default:
                break;
        }

        // Returns true only for cases 1 and 7; case 26 returns true on its own path.
        return exitApp;
    }

	/**
	 * Advances the current state by one step. pendingAction holds the action code of the button or
	 * flick handled in this step.
	 */
	private void updateNotebook() {
		switch(state){
		case 0: {
			onButtonPressed(6);

			input.openArchive(0, "img_takara");
			for(int i=0; i<45; i++){
				if (cachedImages[i] == null){
					cachedImages[i] = input.loadTexture(0, i);
				}
			}
			input.closeArchive(0);

			listSize = 0;
			for(int i=0; i<MAX_CATS; i++){
				if (active[i]){
					cursorPositions[listSize] = i;
					if (cellSprites[i] != null){
						input.releaseTexture(cellSprites[i]);
						cellSprites[i] = null;
					}
					listSize++;
				}
			}
			scrollOffset = 0;

			pageIndex = 0;
			hoverIndex = -1;
			// Rounds up to whole pages, so 9 cats give 3 pages and 0 cats give 0 pages.
			notebookPageCount = (listSize+3)/4;

			mainGrid = new CatInfoPanel(this, notebookPageCount, 1, 1);
			mainGrid.setPosition(-canvas.offsetX, -canvas.offsetY);
			mainGrid.setSize(canvas.width, canvas.height);
			mainGrid.setGrid(1, 1);
			mainGrid.setStyle(0);
			mainGrid.setPadding(0, 0);
			mainGrid.setScrollMode(1);

			// one page per four cats
			for( int i=0; i<notebookPageCount; i++ ){
				int id = mainGrid.addItem(-1, "网页1");
				mainGrid.setItemValue(id, 0, i);
			}
			mainGrid.visible = true;
			mainGrid.friction = 0.8F;
			mainGrid.snapSpeed = 32.0F;
			mainGrid.snapFrames = 31;
			mainGrid.scale = albumScale;
			mainGrid.build();
			mainGrid.setPage(pageIndex);
			scrollIndex = 0;

			updateSlotImages();

			// open the given cat directly
			if (currentId >= 0) {
				catIndex = currentId;
				setGetUseItemBest(catIndex);

				state = 99;
				// Starting at 4 makes state 99 finish after one call, since no fade needs to
				// complete when the cat is opened directly.
				stateTimer = 4;
				notebookView = 1;
				return;
			}
			break;
		}

		case 1:
			// States 0 and 1 both leave the switch and fall through to the list screen setup
			// below. Setting state 1 therefore rebuilds the list on the next call.
			break;

		case 2: {
			updateNavButtons();
			int lastIndex = pageIndex;
			mainGrid.update(input, true);
			scrollOffset = ((mainGrid.scrollX * canvas.width) / canvas.height);

			pageIndex = mainGrid.getPage();
			if (pageIndex != lastIndex) {
				updateSlotImages();
				hoverIndex = -1;
				sound.playSe(2);
			}
			atEnd = false;
			// Taps and page buttons act only when the list has settled on a page and is not
			// moving.
			if (scrollOffset == 0 && mainGrid.velocity == 0.0F) {
				atEnd = true;
			}

			switch( pendingAction ){
			case 0:
				showPageMenu(2);
				state = 10;
				break;

			case 1:
				sound.playSe(0);
				startFade(3, 4, 4);
				spriteManager.removeGroup(5);
				spriteManager.removeFrom(0);
				break;

			case 10:
				if( atEnd ){
					mainGrid.velocity = -290.0F;
					atEnd = false;
				}
				break;

			case 11:
				if( atEnd ){
					mainGrid.velocity = 290.0F;
					atEnd = false;
				}
				break;

			default:
				break;
			}

			if( atEnd ){
				switch( pendingAction ){
				case 14:
					// The button values 0 to 3 give the position on the page. The last page may be
					// partial, so the result is checked against listSize.
					notebookListIndex = pageIndex*4 + spriteManager.getParam(0);
					if( notebookListIndex < listSize ) {
						catIndex = cursorPositions[notebookListIndex];
						if( visitCounts[catIndex] != 0 ){
							setGetUseItemBest(catIndex);
							sound.playSe(0);
							fader.fadeTo(0, 255, 64);
							state = 99;
							stateTimer = 0;
							return;
						}
					}
					return;
				default:
					return;
				}
			}
			return;
		}

		case 10:
			if (handleTouch()) {
				state = 1;
			}
			return;

		case 99:
			// This waits five calls so the fade can cover the screen before images are released
			// and the buttons are rebuilt.
			if( stateTimer < 5 ){
				stateTimer++;
				if( stateTimer == 5 ){
					releaseImageGroup(14);
					onButtonPressed(6);
					if( giftImage != null ){
						input.releaseTexture(giftImage);
						giftImage = null;
					}

					for(int i=0; i<64; i++){
						if( albumPhotos[i] != null ){
							input.releaseTexture(albumPhotos[i]);
							albumPhotos[i] = null;
						}
					}

					notebookView = 1;
					fader.fadeTo(0, 0, 64);
					state = 100;

					spriteManager.clear();
					spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);

					// page buttons only when browsing the list
					if( currentId < 0 ){
						spriteManager.addButton(1, 12, 12, -1, null, 10-canvas.offsetX+21-13, 380, 90, 90, 10, 0);
						spriteManager.addButton(2, 13, 13, -1, null, canvas.width-canvas.offsetX-90+21+13, 380, 90, 90, 11, 0);
						// Hides the previous or next button when there is no neighbouring cat in
						// that direction.
						if( findAdjacentIndex(-1) < 0 ){
							spriteManager.removeButton(1);
						}
						if( findAdjacentIndex(1) < 0 ){
							spriteManager.removeButton(2);
						}
					}

					spriteManager.addButton(3, 297, 297, -1, null, 476, 527, 112, 118, 23, 0);
					spriteManager.addButton(4, 1000, 1000, -1, null, 170, 120, 300, 70, 31, 0);
					spriteManager.addButton(5, 1000, 1000, -1, null, contentTop, contentBottom, 126, 112, 36, 0);
					return;
				}
			}
			return;

		case 100:
			// Bit 2 is added only when the value is exactly 1.
			if (catSeenFlags[catIndex] == 1) {
				catSeenFlags[catIndex] |= 2;
			}

			if( !input.isTouching() ){
				touchLatched = false;
			}
			// touchLatched allows only one flick per touch; it is cleared once the finger lifts. A
			// flick to the right goes to the previous cat and a flick to the left goes to the
			// next.
			if( !touchLatched && currentId < 0 ){
				if( input.isFlicked(50, 1000, -300, 300, 200) ){
					pendingAction = 10;
					touchLatched = true;
				}
				else if( input.isFlicked(-1000, -50, -300, 300, 200) ){
					pendingAction = 11;
					touchLatched = true;
				}
			}

			switch(pendingAction){
			case 1:
				sound.playSe(1);
				if( currentId >= 0 ){
					startFade(3, 4, 4);
					return;
				}
				updateSlotImages();
				state = 1;
				return;

			case 10: {
				int index = findAdjacentIndex(-1);
				if( index >= 0 ){
					notebookListIndex = index;
					catIndex = cursorPositions[index];
					sound.playSe(2);
					// After moving back there is always a next cat, so the next button is shown
					// again.
					spriteManager.addButton(2, 13, 13, -1, null, canvas.width-canvas.offsetX-90+21+13, 380, 90, 90, 11, 0);
					if( findAdjacentIndex(-1) < 0 ){
						spriteManager.removeButton(1);
					}
					setGetUseItemBest(catIndex);
					// pageIndex is briefly set to the new cat's list page so updateSlotImages
					// loads the images for that page. It is then restored so the list page does
					// not change.
					int lastIndex = pageIndex;
					pageIndex = notebookListIndex / 4;
					updateSlotImages();
					pageIndex = lastIndex;
				}
				return;
			}

			case 11: {
				int index = findAdjacentIndex(1);
				if( index >= 0 ){
					notebookListIndex = index;
					catIndex = cursorPositions[index];
					sound.playSe(2);
					spriteManager.addButton(1, 12, 12, -1, null, 10-canvas.offsetX+21-13, 380, 90, 90, 10, 0);
					if( findAdjacentIndex(1) < 0 ){
						spriteManager.removeButton(2);
					}
					setGetUseItemBest(catIndex);
					int lastIndex = pageIndex;
					pageIndex = notebookListIndex / 4;
					updateSlotImages();
					pageIndex = lastIndex;
				}
				return;
			}

			case 23:
				sound.playSe(0);
				fader.fadeTo(0, 255, 64);
				state = 199;
				stateTimer = 0;
				return;

			case 31:
				sound.playSe(0);
				openNameInput(catLabels[catIndex]);
				state = 300;
				return;

			case 36:
				if( isFlagSet(catSpriteIndex[catIndex] + 100) ){
					sound.playSe(0);
					shownGiftType = giftTypeIds[catSpriteIndex[catIndex]];
					state = 101;
					stateTimer = 0;
				}
				return;

			default:
				return;
			}

		case 101:
			switch(pendingAction){
			case 1:
				sound.playSe(1);
				shownGiftType = -1;
				state = 100;
				return;
			default:
				return;
			}

		case 199:
			if( stateTimer < 5 ){
				stateTimer++;
				if( stateTimer == 5 ){
					onButtonPressed(14);
					notebookView = 2;
					fader.fadeTo(0, 0, 64);
					state = 200;

					spriteManager.clear();
					spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
					updateAlbumBits(catIndex);
					albumPageIndex = 0;
					loadTiles(catIndex, true);

					setAlbumPageList( catIndex );

					for( int i=0; i<6; i++ ){
						spriteManager.addButton(i+1, 1000, 1000, -1, null, slotPositions[i][0], slotPositions[i][1], frameSizes[0], frameSizes[1], 24, i+1 );
					}

					cursorSlot = -1;
					return;
				}
			}
			return;

		case 200:
			busyA = false;
			busyB = false;
			hoverActive = true;
			// photoButtonsShown records whether the delete and move buttons are shown. They are added or
			// removed only when the selection starts or ends.
			if( cursorSlot >= 0 && !photoButtonsShown ){
				photoButtonsShown = true;
				spriteManager.addButton(10, 22, 22, -1, null, 10-canvas.offsetX+110, 10-canvas.offsetY, 122, 128, 52, 0);
				spriteManager.addButton(11, 19, 19, -1, null, 10-canvas.offsetX+220, 10-canvas.offsetY, 122, 128, 53, 0);
			}
			else if( cursorSlot < 0 && photoButtonsShown ){
				photoButtonsShown = false;
				spriteManager.removeButton(10);
				spriteManager.removeButton(11);
			}

			if( cursorSlot >= 0 ){
				// a long press on the selected photo asks to delete it
				for(int slot=cursorSlot; slot<cursorSlot+1; slot++ ){
					int i = slot + 6*albumPageIndex;
					// Tests bit i of the cat's album bits. For example, i = 37 is bit 5 of word 1.
					if( (albumBits[catIndex][(i)/(32)]&(1<<((i)%32)))!=0 ){
						if( input.isHeldIn(slotPositions[i%6][0], slotPositions[i%6][1], frameSizes[0], frameSizes[1]) &&
								input.isPointerIn(input.pointer, slotPositions[i%6][0], slotPositions[i%6][1], frameSizes[0], frameSizes[1])){
							// A long press means the finger stays within 20 pixels of where it
							// went down for at least 1300 ms.
							if( Math.abs(input.x[input.pointer]-input.startX[input.pointer]) <= 20 && Math.abs(input.y[input.pointer]-input.startY[input.pointer]) <= 20 ){
								if( System.currentTimeMillis() - input.downTime[input.pointer] >= 1300L ){
									deleteSlot = i;
									sound.playSe(6);
									showMessage("要删除照片吗？", 140);
									deleteIndex = i;
									state = 205;
									break;
								}
							}
						}
					}
				}
				// moving the finger on the selected photo starts dragging it
				for(int slot=cursorSlot; slot<cursorSlot+1; slot++ ){
					int i = albumPageIndex*6 + slot;
					if( (albumBits[catIndex][(i)/(32)]&(1<<((i)%32)))!=0 ){
						if( input.isHeldIn(slotPositions[i%6][0], slotPositions[i%6][1], frameSizes[0], frameSizes[1]) ){
							hoverActive = false;
							if( Math.abs(input.x[input.pointer]-input.startX[input.pointer]) > 20 || Math.abs(input.y[input.pointer]-input.startY[input.pointer]) > 20 ){
								state = 201;
								scrollOffset = 0;
								albumGrid.velocity = 0.0F;
								dragTimer = 0;
								pickedPhotoSlot = i;
								touchIndex = input.pointer;
								break;
							}
						}
					}
				}
			}
			// Scrolling and button actions are skipped once a long press or a drag has changed the
			// state.
			if( state == 200 ){
				if( hoverActive ){
					int lastPage = albumPageIndex;
					albumGrid.update(input, true);
					scrollOffset = ((albumGrid.scrollX * canvas.width) / canvas.height);
					albumPageIndex = albumGrid.getPage();
					if( albumPageIndex != lastPage ){
						cursorSlot = -1;
						sound.playSe(2);
						loadTiles(catIndex, false);
					}
					atEnd = false;
					if( scrollOffset == 0 && albumGrid.velocity == 0.0F ){
						atEnd = true;
					}
				}
				if( atEnd ){
					switch( pendingAction ){
					case 1:
						sound.playSe(1);
						// While confirming is set, no fade-out is started before going back to the
						// cat screen.
						if( !confirming ){
							fader.fadeTo(0, 255, 64);
						}
						state = 99;
						stateTimer = 0;
						confirming = false;
						return;

					case 24:
						// Button values 1 to 6 map to slots 0 to 5. The first tap selects a photo.
						// Tapping the selected photo again makes it the cover, and tapping the
						// current cover clears it.
						if( (albumBits[catIndex][(spriteManager.getParam(0)-1+albumPageIndex*6)/(32)]&(1<<((spriteManager.getParam(0)-1+albumPageIndex*6)%32)))!=0 ){
							if( spriteManager.getParam(0)-1 != cursorSlot ){
								sound.playSe(0);
								cursorSlot = spriteManager.getParam(0)-1;
								return;
							}
							// Covers are kept only for cats below index 140.
							if( catIndex < 140 ){
								if( coverPhotos[catIndex] != spriteManager.getParam(0) + albumPageIndex*6 ){
									coverPhotos[catIndex] = spriteManager.getParam(0) + albumPageIndex*6;
									sound.playSe(7);
									saveData();
									if( cellSprites[catIndex] != null ){
										input.releaseTexture(cellSprites[catIndex]);
										cellSprites[catIndex] = null;
									}
									cellSprites[catIndex] = loadCachedImage(catIndex);
									return;
								}
								if( cellSprites[catIndex] != null ){
									input.releaseTexture(cellSprites[catIndex]);
									cellSprites[catIndex] = null;
								}
								coverPhotos[catIndex] = 0;
								sound.playSe(1);
								saveData();
								return;
							}
						}
						return;

					case 52: {
						int slot = deleteSlot = cursorSlot + albumPageIndex*6;
						sound.playSe(6);
						showMessage("要删除照片吗？", 140);
						deleteIndex = slot;
						state = 205;
						return;
					}

					case 53:
						buildOtherAlbumList(catIndex);
						pickedPhotoSlot = cursorSlot + albumPageIndex*6;
						spriteManager.removeFrom(1);
						spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
						state = 210;
						return;

					default:
						return;
					}
				}
			}
			return;

		case 201: {
			// page turn started by dragging to an edge
			if( dragTimer >= 100 ){
				dragTimer++;
				albumGrid.autoScroll(false);
				scrollOffset = ((albumGrid.scrollX * canvas.width) / canvas.height);
				albumPageIndex = albumGrid.getPage();
				if( scrollOffset == 0 && albumGrid.velocity == 0.0F ){
					dragTimer = 0;
					sound.playSe(0);
				}
				return;
			}

			busyA = false;
			busyB = false;

			// is the dragged photo over the delete or the move button
			int dist1 = Math.abs(spriteManager.posX[10] + spriteManager.widths[10]/2 -
					input.x[touchIndex]);
			int dist2 = Math.abs(spriteManager.posX[11] + spriteManager.widths[11]/2 -
					input.x[touchIndex]);

			// Only the nearer of the two buttons is tested. It is hit when the finger is within 80
			// pixels of its centre on both axes.
			if( dist1 < dist2 ){
				if( dist1 < 80 && Math.abs(spriteManager.posY[10] + spriteManager.heights[10]/2 - input.y[touchIndex]) < 80 ){
					busyA = true;
				}
			}
			else if( dist2 < 80 && Math.abs(spriteManager.posY[11] + spriteManager.heights[11]/2 - input.y[touchIndex]) < 80 ){
				busyB = true;
			}

			// released
			if( !input.isPointerIn(touchIndex, -canvas.offsetX, -canvas.offsetY, canvas.width, canvas.height) ){
				int i;
				for( i=0; i<6; i++ ){
					int slot = albumPageIndex*6 + i;
					if( (albumBits[catIndex][(slot)/(32)]&(1<<((slot)%32)))!=0 ){
						// A small square around the finger is tested against each occupied frame
						// on the current page.
						Rect rect1 = new Rect(input.x[touchIndex]-1, input.y[touchIndex]-1, input.x[touchIndex]+1+1, input.y[touchIndex]+1+1);
						Rect rect2 = new Rect(slotPositions[i][0], slotPositions[i][1], slotPositions[i][0]+frameSizes[0], slotPositions[i][1]+frameSizes[1]);
						if( input.intersects(rect1, rect2) ){
							if( slot != pickedPhotoSlot ){
								// swap the two photos through a temporary slot
								renameScreenshot(buildImageKey(catIndex, slot),
										buildImageKey(catIndex, 999));
								renameScreenshot(buildImageKey(catIndex, pickedPhotoSlot),
										buildImageKey(catIndex, slot));
								renameScreenshot(buildImageKey(catIndex, 999),
										buildImageKey(catIndex, pickedPhotoSlot));

								sound.playSe(0);

								loadTiles(catIndex, true);
								// coverPhotos holds the cover photo index plus one, so the cover
								// follows its photo through the swap.
								if( coverPhotos[catIndex] == slot+1 ){
									coverPhotos[catIndex] = pickedPhotoSlot+1;
								}
								else if( coverPhotos[catIndex] == pickedPhotoSlot+1 ){
									coverPhotos[catIndex] = slot+1;
								}
								cursorSlot = -1;
							}
							break;
						}
					}
				}
				// The photo was not dropped on another photo, so check whether it was dropped on
				// the delete or move button.
				if( i >= 6 ){
					if( busyA ){
						int slot = deleteSlot = pickedPhotoSlot;
						sound.playSe(6);
						showMessage("要删除照片吗？", 140);
						deleteIndex = slot;
						state = 205;
						busyA = false;
						return;
					}
					if( busyB ){
						buildOtherAlbumList(catIndex);
						spriteManager.removeFrom(1);
						spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
						state = 210;
						busyB = false;
						return;
					}
				}
				state = 200;
				return;
			}

			// holding near the left or right edge turns the page
			if (albumPageIndex > 0 && input.isHeldIn(-canvas.offsetX, -canvas.offsetY, 100, canvas.height)) {
				dragTimer++;
				if (dragTimer > 17) {
					albumGrid.velocity = -290.0F;
					dragTimer = 100;
				}
				return;
			}
			// The same applies on the right strip, but never past the last page.
			if (albumPageIndex + 1 <= albumPageCount - 1 && input.isHeldIn(-canvas.offsetX + canvas.width - 100, -canvas.offsetY, 100, canvas.height)) {
				dragTimer++;
				if (dragTimer > 17) {
					albumGrid.velocity = 290.0F;
					dragTimer = 100;
				}
				return;
			}
			dragTimer = 0;
			return;
		}

		case 205:
			// This waits until the dialog closes. An endChoice of 0 confirms the deletion; any
			// other value only clears the selection.
			if( !confirmDialogOpen ){
				state = 200;
				if( endChoice == 0 ){
					sound.playSe(0);
					deleteImageFile(buildImageKey(catIndex, deleteIndex));
					// If the deleted photo was the cover, the cover is reset to none (0).
					if( coverPhotos[catIndex] == deleteIndex+1 ){
						coverPhotos[catIndex] = 0;
					}
					updateAlbumBits(catIndex);

					loadTiles(catIndex, true);
					cursorSlot = -1;

					setAlbumPageList( catIndex );
					return;
				}
				sound.playSe(1);
				cursorSlot = -1;
			}
			return;

		case 210:
			switch( pendingAction ){
			case 1:
				sound.playSe(1);
				cursorSlot = -1;
				state = 200;
				spriteManager.removeFrom(0);
				spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
				break;
			default:
				break;
			}
			if( pendingAction < 0 && moveAlbumList != null ){
				moveAlbumList.handleInput(input);
				int selected = moveAlbumList.getTapped(input);
				if( selected >= 0 ){
					// move the photo into the chosen cat's album
					renameScreenshot(buildImageKey(catIndex, pickedPhotoSlot), buildImageKey(moveAlbumList.getItemValue(selected, 0), -1));

					deleteSlot = pickedPhotoSlot;
					deleteIndex = pickedPhotoSlot;
					state = 205;
					endChoice = 0;
					confirmDialogOpen = false;
					refreshSlotCounts();
					spriteManager.removeFrom(0);
					spriteManager.addButton(0, 226, 226, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 1, 0);
					return;
				}
			}
			return;

		case 300:
			// wait for the name input to close
			if( activity.isWaiting && !resumed ){
				return;
			}
			state = 301;
			stateTimer = 0;
			return;

		case 301:
			// This waits one extra call. An empty or null name falls back to the cat's entry in
			// nameStrings.
			if( stateTimer > 0 ){
				inputPending = false;
				if( activity.inputText==null || activity.inputText.equals("") ){
					activity.inputText = nameStrings[catIndex];
				}
				catLabels[catIndex] = activity.inputText;

				saveData();

				state = 100;
				return;
			}
			stateTimer++;
			return;

		default:
			return;
		}

		// build the cat list screen
		notebookView = 0;
		spriteManager.clear();
		busyA = false;
		busyB = false;
		spriteManager.addButton(0, 230, 230, -1, null, 10-canvas.offsetX, 10-canvas.offsetY, 122, 128, 0, 0);
		spriteManager.addButton(1, 12, 12, -1, null, 10-canvas.offsetX+21-13, 380, 90, 90, 10, 0);
		spriteManager.addButton(2, 13, 13, -1, null, canvas.width-canvas.offsetX-90+21+13, 380, 90, 90, 11, 0);
		for( int i=0; i<4; i++ ){
			spriteManager.addButton(i+4, 1000, 1000, -1, null, anchorPoints[i][0], anchorPoints[i][1], 282, 308, 14, i);
		}
		updateNavButtons();
		state = 2;
	}

	/**
	 * For each goods in oldSlot, this may pick a weighted random cat and place it there, then
	 * records its name and the time.
	 */
	private void applyDrops(int oldSlot, int newSlot) {
		int map2;

		// the goods placed in this slot
		map2 = slotIds[oldSlot];
		if (map2 >= 0) {
			// Goods positions are tried from the last down to 0. Positions that already have a
			// match in this slot are skipped.
			for (int i = idleTimes[map2] - 1; i >= 0; i--) {
				if (!hasMatchingSlot(oldSlot, i)) {
					int goods = goodsTypes[map2][i];

					int total = catSlots[goods];
					if (total > 0) {
						// windex is in [0, total). Subtracting each active cat's catMap weight
						// stops at the first cat whose cumulative weight passes it. If no cat is
						// reached, cat 0 is used.
						int windex = random.nextInt(total);
						int cat;
						// pick a cat weighted by its liking for the goods
						if (!isFlagSet(0x05)) {
							for (cat = 0; cat < MAX_CATS; cat++) {
								if (active[cat]) {
									windex -= catMap[cat][goods];
									if (windex < 0) {
										break;
									}
								}
							}
							if (cat >= 150) {
								cat = 0;
							}
						}
						else {
							cat = 0;
						}

						if (!hasGoodsItem(cat)) {
							if (!((cat == 0x6c) && (goods == 0x4d) && (findSlotByCode(0x4c) >= 0))) {
								if (!((goods == 0x4c) && (findSlotByCode(0x4d) == 0x6c))) {
									if (!isFlagSet(0x05)) {
										// chance of the cat showing up, in 1/10000
										int panel = hitY[goods];

										if (isEventDay) {
											// Each boost scales panel by a percentage that grows
											// with the cat's maxCounts. For example, 500 with
											// animEnd 50 and maxCounts 100 becomes 500*150/100 =
											// 750. The integer division happens after each boost.
											panel *= 100 + (animEnd[goods] * maxCounts[cat] / 100);
											panel /= 100;
										}
										if (isSeasonal) {
											panel *= 100 + (hitW[goods] * maxCounts[cat] / 100);
											panel /= 100;
										}
										if (useExtraRate) {
											panel *= 100 + (hitH[goods] * maxCounts[cat] / 100);
											panel /= 100;
										}
										// For slots 0 to 7 with the extra rate and a nonzero hitX,
										// this throws away the boosts above and starts again from
										// the base hitY. For example, a base of 500 and a hitX of
										// 20 give 600.
										if (oldSlot <= 7 && useExtraRate && (hitX[goods] != 0)) {
											panel = hitY[goods];
											panel *= 100 + (hitX[goods]);
											panel /= 100;
										}
										// Final chance is panel times the cat's statTable entry
										// for newSlot, out of 10000; for example panel 750 and a
										// table entry of 2 give 1500, a 15% chance.
										int rate = panel * (statTable[cat][newSlot] * 100) / 100;

										if (random.nextInt(10000) >= rate) {
											continue;
										}
									}

									placeCat(cat, oldSlot, i, random.nextInt(10) + 5, newSlot);

									addRecentName("" + nameStrings[cat]);
									addRecentName("场所" + oldSlot + " No." + map2 + ":" + itemNames[map2]);

									catTimes[cat] = System.currentTimeMillis();

									if (isFlagSet(0x05)) {
										setFlag(0x06);
										saveData();
									}
								}
							}
						}
					}
				}
			}
		}
	}

    // itemKey packs a row in its upper 16 bits and a column in its lowest 8 bits
    private void drawItem(int type, int itemKey, float x, float y, int width) {
        int anchor = 1;
        switch (type) {
            case 1: {
                float textX = x + 44.0F;
                // The upper bits select the row and the low 8 bits the column. An enabled item is
                // shifted by half the width with anchor 1; a disabled one keeps anchor 0.
                if (this.enabled[itemKey >> 16][itemKey & 255]) {
                    textX += width / 2 - 44;
                } else {
                    anchor = 0;
                }

                this.canvas.setColor(0, 0, 0, 255);
                this.canvas.setFontSize(28);
                // Text is drawn only when y lies between 100 and 920.
                if (!(y < 100.0F) && !(y > 920.0F)) {
                    this.drawFormattedText(this.labels[itemKey >> 16][itemKey & 255], textX, y, anchor);
                }
                break;
            }
            case 2: {
                float imageX = x + 44.0F;
                if (this.enabled[itemKey >> 16][itemKey & 255]) {
                    imageX = width / 2 - 44 + imageX;
                } else {
                    anchor = 0;
                }

                // An image that is not loaded yet is loaded on first draw.
                if (this.images[this.imageIndices[itemKey >> 16][itemKey & 255]] == null) {
                    int index = this.indexOfValue(16, this.imageIndices[itemKey >> 16][itemKey & 255]);
                    if (index >= 0) {
                        this.loadSysImage(16, index);
                    }
                }

                this.canvas.drawImage(this.images[this.imageIndices[itemKey >> 16][itemKey & 255]], imageX, 4.0F + y, anchor);
                break;
            }
            case 10:
                // Here the whole itemKey indexes indexMap.
                this.canvas.drawImage(this.images[this.indexMap[itemKey]], 24.0F + x, y, 0);
                break;
            default:
                break;
        }
    }

    private void drawBar(int x, int y, int width, float ratio) {
        int i;
        // Each middle tile copies 33 source pixels into a 32-pixel step, so neighbours overlap by
        // one pixel.
        for (i = 0; i < (width - 60) / 32; i++) {
            this.canvas.drawRegion(this.images[14], 32, 0, 33, 22, x + 30 + i * 32, y, 0);
        }

        int rest = (width - 60) % 32;
        if (rest > 0) {
            this.canvas.drawRegion(this.images[14], 32, 0, rest, 22, x + 30 + i * 32, y, 0);
        }

        this.canvas.drawRegion(this.images[14], 0, 0, 32, 22, x, y, 0);
        this.canvas.drawRegion(this.images[14], 64, 0, 32, 22, x + width, y, 4);
        // Example: width 200 and ratio 0.5 give a fill of 94.
        int fill = (int) ((width - 12) * ratio);
        int fillX = x + 6;
        if (fill != 0) {
            if (fill >= 50) {
                int j;
                for (j = 0; j < (fill - 60) / 32; j++) {
                    this.canvas.drawRegion(this.images[15], 32, 0, 33, 22, fillX + 30 + j * 32, y, 0);
                }

                int fillRest = (fill - 60) % 32;
                if (fillRest > 0) {
                    this.canvas.drawRegion(this.images[15], 32, 0, fillRest, 22, fillX + 30 + j * 32, y, 0);
                }

                this.canvas.drawRegion(this.images[15], 0, 0, 32, 22, fillX, y, 0);
                this.canvas.drawRegion(this.images[15], 64, 0, 32, 22, fillX + fill, y, 4);
                return;
            }

            // short fills are drawn from the two end caps only
            int capWidth = (fill < 2 ? 2 : fill) + 1;
            this.canvas.drawRegion(this.images[15], 0, 0, capWidth / 2, 22, fillX, y, 0);
            this.canvas.drawRegion(this.images[15], 96 - capWidth / 2, 0, capWidth / 2, 22, fillX + capWidth - 1, y, 4);
        }
    }

    private void addPolygonButton(int id, int layoutIdx, int x, int y, int action, int param) {
        // A nonzero counters[16] adds the fixed rectangle from offsets in place of the layout.
        if (this.counters[16] == 0) {
            this.spriteManager.addPolygonButton(id, this.layouts[layoutIdx], x, y, action, param);
        } else {
            this.spriteManager.addButton(id, 1000, 1000, -1, null,
                    x + this.offsets[layoutIdx][0], y + this.offsets[layoutIdx][1],
                    this.offsets[layoutIdx][2], this.offsets[layoutIdx][3], action, param);
        }
    }

    private void harvestCat(int catIdx, boolean burst) {
        // Negative when catData[catIdx][I_POS] exceeds catData[catIdx][6]; that case adds no
        // history entry.
        int reward = (catData[catIdx][6] - catData[catIdx][I_POS]) * counts[catIdx];
        if (catData[catIdx][8] == 5) {
            // Type 5 keeps 100/160 of the reward, e.g. 320 becomes 200.
            reward = reward * 100 / 160;
        }

        if (reward < 0) {
            if (burst) {
                catData[catIdx][I_POS] = 0;
                catData[catIdx][I_NEXT_POS] += (random.nextInt() & 15) + 8;
            }
            return;
        }

        int bonus = reward / 2;
        // nextInt(bound) throws unless bound is positive, so a reward of 0 or 1 still uses a bound
        // of 1.
        if (bonus == 0) bonus = 1;
        int base = random.nextInt(bonus) + reward;

        int typeIdx = catData[catIdx][I_CAT_TYPE];
        // Example: base 500 with animStart 100 gives 500 * 100 / 100 / 250 = 2; anything below 1
        // is raised to 1.
        int milkAmount = base * animStart[typeIdx] / 100 / 250;
        if (milkAmount <= 0) milkAmount = 1;

        // バッファが100件いっぱいならトータルに繰り込み、最古エントリ slot 0 を削除
        if (presentCount == HISTORY_MAX) {
            // The oldest entry's two amount columns are added to the running totals before it is
            // dropped, so nothing is lost.
            counters[5] += presentHistory[0][2];
            counters[6] += presentHistory[0][3];
            removeEntry(0);
        }

        // 現在の presentCount スロットへ新エントリを記録
        presentHistory[presentCount][0] = (short) catIdx;
        presentHistory[presentCount][1] = catData[catIdx][7];
        // With position 0, the entry holds an award in column 3 and 0 in column 2, at a 4% chance
        // when catData[catIdx][0] exceeds 7 and 8% otherwise. Any other entry holds milk in column
        // 2 and 0 in column 3.
        if (catData[catIdx][I_POS] == 0
                && random.nextInt(100) < (catData[catIdx][0] > 7 ? 4 : 8)) {
            presentHistory[presentCount][2] = 0;
            int award = catData[catIdx][6] * 1 / 2;
            if (catData[catIdx][8] == 5) {
                award = award * 100 / 160;
            }
            if (award < 1) award = 1;
            presentHistory[presentCount][3] = (short) award;
        } else {
            presentHistory[presentCount][2] = (short) milkAmount;
            presentHistory[presentCount][3] = 0;
        }
        presentCount++;

        if (burst) {
            catData[catIdx][I_POS] = 0;
            // The mask keeps the step between 8 and 23 even when nextInt() is negative.
            catData[catIdx][I_NEXT_POS] += (random.nextInt() & 15) + 8;
        }
    }

    // "@ccRRGGBB?" switches the text color, "@cb?" restores the saved one
    private void drawFormattedText(String text, float x, float y, int anchor) {
        int offset = 0;

        while (true) {
            int at = text.indexOf("@");
            if (at < 0) {
                this.canvas.drawString(text, offset + x, y, anchor);
                return;
            }

            if (at > 0) {
                this.canvas.drawString(text.substring(0, at), offset + x, y, anchor);
                offset += this.canvas.stringWidth(text.substring(0, at));
                text = text.substring(at);
            }

            // At least two characters must follow '@', or substring throws.
            String tag = text.substring(1, 3);
            if (tag.equals("cc")) {
                // Only one saved color is kept, so a nested "@cc" overwrites it.
                this.moveTargets[0] = this.canvas.getColorComponent(0);
                this.moveTargets[1] = this.canvas.getColorComponent(1);
                this.moveTargets[2] = this.canvas.getColorComponent(2);
                int[] rgb = new int[]{Integer.parseInt(text.substring(3, 5), 16), Integer.parseInt(text.substring(5, 7), 16), Integer.parseInt(text.substring(7, 9), 16)};
                this.canvas.setColor(rgb[0], rgb[1], rgb[2]);
                // Ten characters are consumed: '@', "cc", six hex digits and one terminator.
                text = text.substring(10);
            } else if (tag.equals("cb")) {
                this.canvas.setColor(this.moveTargets[0], this.moveTargets[1], this.moveTargets[2]);
                text = text.substring(4);
            } else {
                // An '@' without a known tag is drawn as a literal character.
                this.canvas.drawString(text.substring(0, 1), offset + x, y, anchor);
                offset += this.canvas.stringWidth(text.substring(0, 1));
                text = text.substring(1);
            }
        }
    }

    private void drawImage(Texture texture, int x, int y, int width, int height) {
        try {
            // Any failure here, including a null texture, shows "Read error" centered in the
            // target area.
            this.canvas.drawRegionScaled(texture, 0, 0, texture.width, texture.height, x, y, width, height, 0);
        } catch (Exception e) {
            this.canvas.setFontSize(24);
            this.canvas.setColor(0, 0, 0, 192);
            float textX = width / 2 + x;
            float textY = height / 2 + y;
            this.canvas.drawString("Read error", textX, textY, 3);
            this.canvas.setAlpha(255);
        }
    }

    private boolean saveScreenshot(Bitmap bmp, String fileName) {
        boolean success = false;
        try {
            String dirPath;
            String savePath;
            // Without a name the file goes to shared storage under a timestamp and is added to the
            // media store. With a name it goes to the app's private files directory.
            if (fileName == null) {
                if (counters[13] == 1) {
                    dirPath = Environment.getExternalStorageDirectory().getPath() + "/screen shot/Neko Atsume/";
                } else {
                    dirPath = Environment.getExternalStorageDirectory().getPath() + "/screen shot/Nako Atsume/";
                }
                Date now = new Date();
                // Names change only once per second, so two saves within one second write to the
                // same file.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
                savePath = fmt.format(now) + ".png";
            } else {
                dirPath = activity.getFileStreamPath("").getAbsolutePath() + "/";
                savePath = fileName + ".png";
            }

            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(dirPath + savePath, false);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Updated only after the PNG has been written.
            lastSavedPath = dirPath + savePath;
            if (fileName == null) {
                addToMediaStore(dirPath + savePath);
            }
            success = true;
        } catch (Exception e) {
            Log.e("Error", "" + e.toString());
        }
        return success;
    }

    private boolean renameScreenshot(String oldName, String newName) {
        boolean success = false;
        try {
            String basePath = activity.getFileStreamPath("").getAbsolutePath() + "/";
            String fromPath = basePath + oldName + ".png";
            File fromFile = new File(fromPath);
            String toPath = basePath + newName + ".png";
            File toFile = new File(toPath);
            // Works only inside the private files directory. Any failure returns false.
            if (fromFile.renameTo(toFile)) {
                success = true;
            }
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * State machine. 0 and 1 build the framing screen and 2 handles input. 50 and 55 capture and
     * save the full screen. 60 and 65 capture a frame, 61 to 64 confirm it or replace a slot, and
     * 71 picks an album. 79 returns to framing, and 100 to 106 build the three-part overall photo.
     */
    private void updateCamera() {
        switch (state) {
            case 0:
                spriteManager.clear();
                onButtonPressed(4);
                busyA = false;
                busyB = false;
                state = 1;
                cameraMode = 0;
                break;

            case 1:
                // Each rebuild raises the hitCount threshold checked by the auto-selection in
                // state 2.
                selectedFlyer++;
                // Captures are recycled and nulled so the null checks elsewhere skip them.
                for (int i = 0; i < 3; i++) {
                    if (captures[i] != null) {
                        captures[i].recycle();
                        captures[i] = null;
                    }
                }
                if (dragPreview != null) {
                    input.releaseTexture(dragPreview);
                    dragPreview = null;
                }
                if (previewBitmap != null) {
                    previewBitmap.recycle();
                    previewBitmap = null;
                }
                idleTimer = 0;
                busyA = false;
                busyB = false;
                spriteManager.clear();
                setModeCamera(cameraMode);
                spriteManager.addButton(10,
                        226, 226,
                        -1, null,
                        10 - canvas.offsetX, 10 - canvas.offsetY,
                        96, 102,
                        1, 0);
                spriteManager.addButton(0,
                        1000, 1000,
                        -1, null,
                        (10 - canvas.offsetX) + 120, 10 - canvas.offsetY,
                        96, 102,
                        18, 0);
                spriteManager.addButton(1,
                        1000, 1000,
                        -1, null,
                        (10 - canvas.offsetX) + 240, 10 - canvas.offsetY,
                        96, 102,
                        19, 0);
                if (isFlagSet(20)) {
                    spriteManager.addButton(2,
                            1000, 1000,
                            -1, null,
                            (10 - canvas.offsetX) + 360, 10 - canvas.offsetY,
                            192, 102,
                            34, 0);
                }
                needsReposition = false;
                state = 2;
                break;

            case 2:
                if (cameraMode == 2) {
                    if (input.isReleased()) {
                        touchHeld = false;
                        if (pendingAction != 21) {
                            needsReposition = false;
                        }
                    }

                    if (input.isHeldIn(
                            (int)spriteRects[cameraIndex][0],
                            (int)spriteRects[cameraIndex][1],
                            (int)spriteRects[cameraIndex][2],
                            (int)spriteRects[cameraIndex][3])) {
                        if (!touchHeld) {
                            dragOriginX = input.prevX[input.pointer];
                            dragOriginY = input.prevY[input.pointer];
                        }
                        touchHeld = true;

                        // Dragging starts only after the touch has been held 100 ms, and the frame
                        // moves at half the finger's speed.
                        if (System.currentTimeMillis() - input.downTime[input.pointer] > 100L) {
                            spriteRects[cameraIndex][0] += (input.x[input.pointer] - input.prevX[input.pointer]) / 2.0F;
                            spriteRects[cameraIndex][1] += (input.y[input.pointer] - input.prevY[input.pointer]) / 2.0F;

                            clampObjectRect(cameraIndex);

                            spriteManager.addButton(12,
                                    1000, 1000,
                                    -1, null,
                                    (int)spriteRects[cameraIndex][0], (int)spriteRects[cameraIndex][1],
                                    (int)spriteRects[cameraIndex][2], (int)spriteRects[cameraIndex][3],
                                    21, 0);

                            float distX = dragOriginX - input.prevX[input.pointer];
                            float distY = dragOriginY - input.prevY[input.pointer];

                            // A short touch that barely moved counts as a tap on the frame
                            if (Math.abs(distX) < 16.0F && Math.abs(distY) < 16.0F &&
                                    System.currentTimeMillis() - input.downTime[input.pointer] < 500L) {
                                // This is only reached after the 100 ms delay, so a tap here is a
                                // touch held between 100 and 500 ms.
                                spriteManager.actions[12] = 11;
                            }

                            // The previous position is advanced only after distX and distY are
                            // taken. Each frame then moves by the step since the last frame, while
                            // the tap test measures from the drag origin.
                            input.prevX[input.pointer] = input.x[input.pointer];
                            input.prevY[input.pointer] = input.y[input.pointer];
                        }
                    }
                } else if (cameraMode == 0) {
                    touchHeld = false;
                    for (int i = 12; i < 32; i++) {
                        // This must stay equal to offsetX in drawScene (-80 - scrollX), or the
                        // buttons 12 to 31 will not line up with the markers drawn for them.
                        spriteManager.setOffset(i, -80 - scrollX, 0);
                    }
                }

                // Check for pending photo
                if (pendingPhotoIndex >= 0) {
                    pendingAction = 21;
                }

                // When hitCount reaches selectedFlyer, the rect of sprite selectedFlyer + 12 moves
                // to its own center, less 40 on x. With integer truncation, a rect (100, 200, 300,
                // 160) becomes x = 100 + 150 - 40 = 210 and y = 200 + 80 = 280.
                if (autoScrollEnabled && hitCount >= selectedFlyer) {
                    pendingAction = 21;
                    spriteManager.selectedId = selectedFlyer + 12;
                    spriteRects[spriteManager.selectedId][0] = (int)spriteRects[spriteManager.selectedId][0]
                            + (int)spriteRects[spriteManager.selectedId][2] / 2 - 40;
                    spriteRects[spriteManager.selectedId][1] = (int)spriteRects[spriteManager.selectedId][1]
                            + (int)spriteRects[spriteManager.selectedId][3] / 2;
                }

                // Action codes: 1 is Back, 18, 19 and 34 switch to modes 0, 1 and 3, 20 takes a
                // full-screen photo, 21 is a framed photo and 33 is the overall photo.
                switch (pendingAction) {
                    case 1: // Back
                        if (cameraMode == 2) {
                            state = 1;
                            cameraMode = 0;
                        } else {
                            sound.playSe(1);
                            startFade(3, 4, 4);
                        }
                        break;

                    case 18:
                        sound.playSe(0);
                        setModeCamera(0);
                        break;

                    case 19:
                        sound.playSe(0);
                        setModeCamera(1);
                        break;

                    case 20:
                        sound.playSe(10);
                        state = 50;
                        spriteManager.clear();
                        stateTimer = 0;
                        capturingPhoto = true;
                        break;

                    case 21: // Photo
                        if (cameraMode == 0) {
                            sound.playSe(0);
                            if (pendingPhotoIndex >= 0) {
                                cameraIndex = pendingPhotoIndex;
                                pendingPhotoIndex = -1;
                                // With needsReposition set, a later action 21 does not capture at
                                // once. It is cleared only on a release that is not itself action
                                // 21, so the finger must be lifted first.
                                needsReposition = true;
                            } else {
                                // The tapped marker's parameter selects the frame to edit.
                                cameraIndex = spriteManager.getParam(0);
                            }
                            cameraMode = 2;
                            spriteManager.clear();
                            setModeCamera(cameraMode);
                            spriteManager.addButton(10,
                                    226, 226,
                                    -1, null,
                                    10 - canvas.offsetX, 10 - canvas.offsetY,
                                    96, 102,
                                    1, 0);
                            spriteManager.addButton(0,
                                    1000, 1000,
                                    -1, null,
                                    (10 - canvas.offsetX) + 120, 10 - canvas.offsetY,
                                    96, 102,
                                    18, 0);
                            spriteManager.addButton(1,
                                    1000, 1000,
                                    -1, null,
                                    (10 - canvas.offsetX) + 240, 10 - canvas.offsetY,
                                    96, 102,
                                    19, 0);
                            if (isFlagSet(20)) {
                                spriteManager.addButton(2,
                                        1000, 1000,
                                        -1, null,
                                        (10 - canvas.offsetX) + 360, 10 - canvas.offsetY,
                                        192, 102,
                                        34, 0);
                            }
                        } else if (!needsReposition) {
                            sound.playSe(10);
                            state = 60;
                            capturingPhoto = true;
                            spriteManager.clear();
                            idleTimer = 0;

                            // The frame is captured about 300 px wide, so idleTimer is reused as a
                            // horizontal shift that pulls a frame hanging off either screen edge
                            // back inside. For example, with offsetX 0 and x 400: 400 + 300 - 640
                            // = 60, so idleTimer is -60 and the capture starts at 340.
                            if (spriteRects[cameraIndex][0] + canvas.offsetX < 0.0F) {
                                idleTimer = -((int)spriteRects[cameraIndex][0] + canvas.offsetX);
                            } else if (spriteRects[cameraIndex][0] + canvas.offsetX + 300.0F > 640) {
                                idleTimer = -((int)spriteRects[cameraIndex][0]
                                        + canvas.offsetX + 300 - 640);
                            }
                            stateTimer = 0;
                        }
                        break;

                    case 33: // Overall
                        sound.playSe(10);
                        state = 100;
                        spriteManager.clear();
                        stateTimer = 0;
                        capturingPhoto = true;
                        // scrollX is saved before the overall capture resets it to 0.
                        savedScrollOffset = scrollX;
                        scrollX = 0;
                        break;

                    case 34:
                        sound.playSe(0);
                        setModeCamera(3);
                        break;
                }

                // The cursor moves only when no action is pending and no drag is in progress.
                if (pendingAction < 0 && !touchHeld) {
                    updateCursor();
                }
                break;

            case 50:
                // Wait a few frames, then capture the whole screen
                if (stateTimer < 3) {
                    stateTimer++;
                } else {
                    capturingPhoto = false;
                    canvas.capture(this);
                    state = 55;
                }
                break;

            case 51:
                // This state stays put while blocked is set, releasing any captures, and returns
                // to state 1 once it clears.
                if (blocked) {
                    for (int i = 0; i < 3; i++) {
                        if (captures[i] != null) {
                            captures[i].recycle();
                            captures[i] = null;
                        }
                    }
                } else {
                    state = 1;
                }
                break;

            case 55:
                // Save the captured screen
                if (saveScreenshot(captures[0], null)) {
                    state = 51;
                    setSystemMessage("照片已保存%r请在画廊%r进行查看");
                    sound.playSe(7);
                } else {
                    state = 51;
                    setSystemMessage("照片保存失败");
                }
                break;

            case 60:
                // Wait a few frames, then capture the framed region
                if (stateTimer < 3) {
                    stateTimer++;
                } else {
                    capturingPhoto = false;
                    // The idleTimer shift set when the photo was taken moves the capture rectangle
                    // back inside the screen.
                    canvas.captureRect(this,
                            idleTimer + (int)spriteRects[cameraIndex][0] + canvas.offsetX,
                            (int)spriteRects[cameraIndex][1] + canvas.offsetY,
                            (int)spriteRects[cameraIndex][2],
                            (int)spriteRects[cameraIndex][3]);
                    state = 65;
                }
                break;

            case 61:
                // Photo confirmation
                if (confirmDialogOpen) {
                    switch (pendingAction) {
                        case 51: // Album
                            sound.playSe(0);
                            spriteManager.setCursor(cursorIndex);
                            endChoice = 2;
                            confirmDialogOpen = false;
                            spriteManager.removeButton(10);
                            spriteManager.removeButton(30);
                            spriteManager.removeButton(31);
                            break;
                        default:
                            break;
                    }
                } else if (endChoice == 2) {
                    // Album selected → create album list
                    spriteManager.addButton(10,
                            226, 226,
                            -1, null,
                            10 - canvas.offsetX, 10 - canvas.offsetY,
                            96, 102,
                            1, 0);
                    createAlbumList();
                    state = 71;
                } else if (endChoice == 0) {
                    // Save into the chosen album
                    sound.playSe(0);
                    int slot = countSavedPhotos(catIndex);
                    // countSavedPhotos returns the album's capacity when no slot is free: 18 for
                    // albums below 140 and 64 for 140 and above, as in refreshSlotCounts.
                    if (slot == (catIndex < 140 ? 18 : 64)) {
                        state = 62;
                        setSystemMessage("相册已满%r请选择要%r替换的照片");
                    } else if (saveScreenshot(previewBitmap,
                            buildImageKey(catIndex, slot))) {
                        refreshSlotCounts();
                        sound.playSe(7);
                        cameraMode = 0;
                        state = 1;
                    } else {
                        cameraMode = 0;
                        state = 51;
                        setSystemMessage("照片保存失败");
                    }
                } else {
                    // Cancel
                    sound.playSe(1);
                    state = 79;
                }
                break;

            case 62:
                // Photo slot selection loading
                if (!blocked) {
                    albumPageIndex = 0;
                    loadTiles(catIndex, true);
                    cursorSlot = -1;
                    setAlbumPageList(catIndex);
                    for (int i = 0; i < catsPerPage; i++) {
                        spriteManager.addButton(i + 13,
                                1000, 1000,
                                -1, null,
                                slotPositions[i][0], slotPositions[i][1],
                                frameSizes[0], frameSizes[1],
                                32, i);
                    }
                    spriteManager.addButton(10,
                            226, 226,
                            -1, null,
                            10 - canvas.offsetX, 10 - canvas.offsetY,
                            96, 102,
                            1, 0);
                    state = 63;
                }
                break;

            case 63:
                // Photo slot selection
                int prevPage = albumPageIndex;
                albumGrid.update(input, true);
                // Multiplies before dividing so the integer result is not truncated early. A
                // scrollX of 480 on a 640 by 960 canvas gives 320.
                scrollOffset = (albumGrid.scrollX * canvas.width / canvas.height);
                albumPageIndex = albumGrid.getPage();
                if (albumPageIndex != prevPage) {
                    cursorSlot = -1;
                    sound.playSe(2);
                    loadTiles(catIndex, false);
                }

                atEnd = false;
                // atEnd holds only when the grid is at offset 0 and has stopped moving.
                if (scrollOffset == 0 && albumGrid.velocity == 0.0F) {
                    atEnd = true;
                }

                switch (pendingAction) {
                    case 1: // Back
                        sound.playSe(1);
                        cameraMode = 0;
                        state = 1;
                        break;

                    case 32: // Slot selected
                        sound.playSe(0);
                        // Converts the on-page slot to an album slot, six per page. Page 2 and
                        // slot 3 give 15, which drawScene also uses to index albumPhotos.
                        deleteSlot = spriteManager.getParam(0) + albumPageIndex * catsPerPage;
                        sound.playSe(6);
                        showMessage("要删除照片吗？", 140);
                        state = 64;
                        break;
                }
                break;

            case 64:
                // Photo replacement confirmation
                if (!confirmDialogOpen) {
                    if (endChoice == 0) {
                        sound.playSe(0);
                        if (saveScreenshot(previewBitmap,
                                buildImageKey(catIndex, deleteSlot))) {
                            cameraMode = 0;
                            state = 1;
                            sound.playSe(7);
                        } else {
                            cameraMode = 0;
                            state = 51;
                            setSystemMessage("照片保存失败");
                        }
                    } else {
                        // Cancel - re-setup slot list
                        cameraMode = 0;
                        for (int i = 0; i < catsPerPage; i++) {
                            spriteManager.addButton(i + 13,
                                    1000, 1000,
                                    -1, null,
                                    slotPositions[i][0], slotPositions[i][1],
                                    frameSizes[0], frameSizes[1],
                                    32, i);
                        }
                        spriteManager.addButton(10,
                                226, 226,
                                -1, null,
                                10 - canvas.offsetX, 10 - canvas.offsetY,
                                96, 102,
                                1, 0);
                        state = 63;
                        sound.playSe(1);
                    }
                }
                break;

            case 65:
                // Photo confirmation display
                previewBitmap = captures[0];
                dragPreview = input.createTexture(previewBitmap);
                catIndex = easingIds[cameraIndex];
                sound.playSe(6);
                showMessage(catLabels[catIndex] + "确认保存到%r相册吗？", 150);
                spriteManager.addButton(10,
                        18, 18,
                        -1, null,
                        159, 670,
                        323, 71,
                        51, 0);
                state = 61;
                idleTimer = 0;
                break;

            case 70:
                switch (pendingAction) {
                    case 28:
                        state = 71;
                        break;
                }
                if (!blocked) {
                    spriteManager.setCursor(0);
                    state = 1;
                }
                break;

            case 71:
                // Album selection
                switch (pendingAction) {
                    case 1:
                        sound.playSe(1);
                        state = 79;
                        break;
                }

                if (pendingAction == -1 && albumList != null) {
                    albumList.handleInput(input);
                    int selected = albumList.getTapped(input);
                    if (selected >= 0) {
                        catIndex = albumList.getItemValue(selected, 0);
                        // A negative album value falls back to album 140.
                        if (catIndex < 0) {
                            catIndex = 140;
                        }
                        // With endChoice 0, state 61 takes the save path on its next pass.
                        state = 61;
                        endChoice = 0;
                    }
                }
                break;

            case 79:
                // Back to framing the photo
                cameraMode = 2;
                state = 2;
                if (dragPreview != null) {
                    input.releaseTexture(dragPreview);
                    dragPreview = null;
                }
                busyA = false;
                busyB = false;
                spriteManager.addButton(10,
                        226, 226,
                        -1, null,
                        10 - canvas.offsetX, 10 - canvas.offsetY,
                        96, 102,
                        1, 0);
                clampObjectRect(cameraIndex);
                spriteManager.addButton(12,
                        1000, 1000,
                        -1, null,
                        (int)spriteRects[cameraIndex][0], (int)spriteRects[cameraIndex][1],
                        (int)spriteRects[cameraIndex][2], (int)spriteRects[cameraIndex][3],
                        21, 0);
                needsReposition = false;
                // selectedFlyer grows on each return to framing, as in state 1, which raises the
                // hitCount needed before the auto-selection fires.
                selectedFlyer++;
                break;

            case 100:
            case 102:
            case 104:
                // Overall capture: wait 3 ticks then capture region
                if (stateTimer < 3) {
                    stateTimer++;
                } else {
                    // Maps 100 to region 0, 102 to 1 and 104 to 2. After each capture, the state
                    // advances to the odd scroll step and then to the next even capture state.
                    int region = (state - 100) / 2;
                    panoramaOffsets[region] = (int)(scrollX * canvas.scale);
                    canvas.capturePart(this, region);
                    state++;
                    stateTimer = 0;
                }
                break;

            case 101:
            case 103:
            case 105:
                // Scroll to next region
                stateTimer = 0;
                state++;
                // The scroll runs 0, then 640, then 1280 clamped to 780. The three captures
                // therefore start at 0, 640 and 780, and the last two overlap by 500.
                scrollX += 640;
                if (scrollX > 780) {
                    scrollX = 780;
                }
                break;

            case 106:
                // Overall photo save — merge 3 bitmaps and save
                float totalWidth = canvas.width - 640 + 640 + 770 + 10;
                float totalHeight = canvas.height;
                Bitmap merged = Bitmap.createBitmap(
                        (int)(totalWidth * canvas.scale),
                        (int)(totalHeight * canvas.scale),
                        Bitmap.Config.ARGB_8888);
                Canvas mergeCanvas = new Canvas(merged);

                // Later captures are drawn over the overlap of earlier ones.
                for (int i = 0; i < 3; i++) {
                    mergeCanvas.drawBitmap(captures[i], (float)panoramaOffsets[i], 0.0F, null);
                }
                scrollX = savedScrollOffset;

                if (saveScreenshot(merged, null)) {
                    state = 51;
                    setSystemMessage("照片已保存%r请在画廊%r进行查看");
                    sound.playSe(7);
                } else {
                    state = 51;
                    setSystemMessage("照片保存失败");
                    // On failure, the captures stay allocated here; state 51 recycles them while
                    // blocked, or state 1 does when it is next entered.
                    merged.recycle();
                    capturingPhoto = false;
                    break;
                }

                for (int i = 0; i < 3; i++) {
                    if (captures[i] != null) {
                        captures[i].recycle();
                        captures[i] = null;
                    }
                }
                merged.recycle();
                capturingPhoto = false;
                break;
        }
    }

    /**
     * Albums 0 to 139 are counted only when active, with 18 slots each. Albums 140 to 149 are
     * always counted, with 64 slots each. Counts are zeroed first, so inactive albums read 0.
     */
    private void refreshSlotCounts() {
        for (int i = 0; i < MAX_CATS; i++) {
            albumCounts[i] = 0;
            if (active[i] || i >= 140) {
                int slotCount = (i >= 140) ? 64 : 18;
                for (int slot = 0; slot < slotCount; slot++) {
                    if (hasImageFile(buildImageKey(i, slot))) {
                        albumCounts[i]++;
                    }
                }
            }
        }
    }

    private void drawCamera() {
        drawBackground(false);
        int offsetX = -80 - scrollX;

        // Nothing is drawn over the screen while it is being captured
        if (state == 50 || state == 55 || state == 60 || state == 65
                || state == 100 || state == 101 || state == 102
                || state == 103 || state == 104 || state == 105 || state == 106) {
            return;
        }

        if (cameraMode == 1 || cameraMode == 3) {
            // Pulsing full-screen tint
            canvas.setColor(0, 0, 255, 16 + input.pingPong(tick, 16));
            canvas.fillScreen();
            canvas.setAlpha(255);
            canvas.drawImage(images[266],
                    320.0F,
                    480.0F,
                    3);
        } else if (cameraMode == 2) {
            // Camera preview border
            canvas.setColor(0, 0, 255, input.pingPong(tick, 16) + 16);
            canvas.fillRect(spriteRects[cameraIndex][0], spriteRects[cameraIndex][1],
                     spriteRects[cameraIndex][2], spriteRects[cameraIndex][3]);
            canvas.setColor(255, 255, 255, 255);

            float left = spriteRects[cameraIndex][0];
            float right = spriteRects[cameraIndex][2] + left;
            float top = spriteRects[cameraIndex][1];
            float bottom = spriteRects[cameraIndex][3] + top;

            // Any exception from drawing the border is ignored so the center marker still draws.
            try {
                canvas.drawLine(left, top, left, bottom);
                canvas.drawLine(left, bottom, right, bottom);
                canvas.drawLine(right, top, right, bottom);
                canvas.drawLine(left, top, right, top);
            } catch (Exception e) {
            }

            canvas.drawImage(images[266],
                    spriteRects[cameraIndex][0] + spriteRects[cameraIndex][2] / 2.0F,
                    spriteRects[cameraIndex][1] + spriteRects[cameraIndex][3] / 2.0F,
                    3);
        } else {
            // Markers on the photo spots
            for (int i = 0; i < cardCount; i++) {
                canvas.drawImage(images[296],
                        spriteRects[i][0] + spriteRects[i][2] / 2.0F + offsetX,
                        spriteRects[i][1] + spriteRects[i][3] / 2.0F,
                        3);
            }
        }

        // Mode icons with color tinting
        float[][] tints = {
            {1.0F, 0.5F, 0.5F}, {0.5F, 1.0F, 0.5F},
            {1.0F, 0.5F, 0.5F}, {0.5F, 0.5F, 1.0F}
        };
        // Each tint uses one value for all three channels, so it only dims. Icon 267 reads column
        // 0, 268 reads column 1 and 269 reads column 2, so the icon for the current mode is drawn
        // at full brightness. Mode 2 shares mode 0's row.
        canvas.setTint(tints[cameraMode][0], tints[cameraMode][0], tints[cameraMode][0]);
        canvas.drawImage(images[267],
                (10 - canvas.offsetX) + 120, 10 - canvas.offsetY,
                0);

        canvas.setTint(tints[cameraMode][1], tints[cameraMode][1], tints[cameraMode][1]);
        canvas.drawImage(images[268],
                (10 - canvas.offsetX) + 240, 10 - canvas.offsetY,
                0);

        if (isFlagSet(20)) {
            canvas.setTint(tints[cameraMode][2], tints[cameraMode][2], tints[cameraMode][2]);
            canvas.drawImage(images[269],
                    (10 - canvas.offsetX) + 360, 10 - canvas.offsetY,
                    0);
        }

        // The tint is reset so nothing drawn later inherits it.
        canvas.setTint(1.0F, 1.0F, 1.0F);

        // Photo placement confirmation
        if (state == 61) {
            drawOverlay();
            canvas.drawImage(images[9],
                    177.0F, 160.0F,
                    0);
            drawImage(dragPreview,
                    177 + (frameSizes[0] - frameSizes[2]) / 2 + 2,
                    180, frameSizes[2], frameSizes[3]);
        }

        // Album list
        if (state == 71 && albumList != null) {
            albumList.draw();
        }

        // Photo slot selection display
        if (state == 63) {
            canvas.setColor(0, 0, 0, 64);
            canvas.fillScreen();
            canvas.setAlpha(255);
            drawAlbumPhotos(catIndex);
        }

        // Replacement confirmation
        if (state == 64) {
            drawOverlay();
            canvas.drawImage(images[9],
                    177.0F, 160.0F,
                    0);
            drawImage(albumPhotos[deleteSlot],
                    177 + (frameSizes[0] - frameSizes[2]) / 2 + 2,
                    180, frameSizes[2], frameSizes[3]);
        }
    }

    private void updateSettingsPanel() {
        // Input is enabled just for this toggle check, so the switch responds even when input is
        // off. The previous enabled state is then restored.
        boolean wasHeld = input.enabled;
        input.enable();

        if (input.isTappedIn(104, 594, 75, 76)) {
            // The setting toggles between 0 and 1.
            counters[16] ^= 1;
            saveData();
        }

        if (!wasHeld) {
            input.disable();
        }

        switch (pendingAction) {
            case 1:
                sound.playSe(1);
                settingsPanelOpen = false;
                spriteManager.clear();
                spriteManager.addButton(0,
                        230, 230,
                        -1, null,
                        10 - canvas.offsetX, 10 - canvas.offsetY,
                        122, 128,
                        0, 0);
                // If the saved setting no longer matches the current one, everything is reset and
                // restarted. Otherwise Back falls through to the slider handling.
                if (counters[16] != (highRes ? 1 : 0)) {
                    resetScene();
                    initialized = false;
                    isTransitioning = true;
                    curProc = 2;
                    nextProc = 2;
                    state = 0;
                    stateTimer = 0;
                    spriteManager.clear();
                    releaseSprites();
                    break;
                }
                // intentional fall-through
            default:
                // Volume sliders
                if (input.isHeldIn(buyPoint[0] - 30, buyPoint[1] - 10, 396, 80)) {
                    // 33 px per step. A touch at base + 200 gives step 6. The touch area starts 30
                    // px left of base, and those points truncate to step 0.
                    int step = (input.x[input.pointer] - buyPoint[0]) / 33;
                    // The level moves one step per frame toward the finger and is clamped to 0
                    // through 10. A clamped step plays no sound and saves nothing.
                    if (counters[3] < step) {
                        counters[3]++;
                        if (counters[3] > 10) {
                            counters[3] = 10;
                        } else {
                            sound.playSe(2);
                            // The volume is the level times 10, from 0 to 100.
                            sound.setBgmVolume(counters[3] * 10);
                            saveData();
                        }
                    } else if (counters[3] > step) {
                        counters[3]--;
                        if (counters[3] < 0) {
                            counters[3] = 0;
                        } else {
                            sound.playSe(2);
                            sound.setBgmVolume(counters[3] * 10);
                            saveData();
                        }
                    }
                }
                if (input.isHeldIn(rightPanelPos[0] - 30, rightPanelPos[1] - 10, 396, 80)) {
                    int step = (input.x[input.pointer] - rightPanelPos[0]) / 33;
                    if (counters[2] < step) {
                        counters[2]++;
                        if (counters[2] > 10) {
                            counters[2] = 10;
                        } else {
                            sound.playSe(2);
                            sound.setSeVolume(counters[2] * 10);
                            saveData();
                        }
                    } else if (counters[2] > step) {
                        counters[2]--;
                        if (counters[2] < 0) {
                            counters[2] = 0;
                        } else {
                            sound.playSe(2);
                            sound.setSeVolume(counters[2] * 10);
                            saveData();
                        }
                    }
                }
        }
    }

	private void drawSettingsPanel() {

		canvas.drawImage(images[283], buyPoint[0]-146, buyPoint[1]+14, 0);
		canvas.drawImage(images[278], buyPoint[0]-20, buyPoint[1]+6, 0);
		// The filled bar is counters[3] * 33 pixels wide, and the knob sits at -40 plus that
		// width. A value of 3 gives a 99-pixel bar with the knob at offset 59.
		canvas.drawRegion(images[279], 0, 0, counters[3]*33, 51, buyPoint[0]-20, buyPoint[1]+6, 0);
		canvas.drawImage(images[282], buyPoint[0]-40 + counters[3]*33, buyPoint[1]-8, 0);

		canvas.drawImage(images[284], rightPanelPos[0]-146, rightPanelPos[1]+14, 0);
		canvas.drawImage(images[278], rightPanelPos[0]-20, rightPanelPos[1]+6, 0);
		canvas.drawRegion(images[279], 0, 0, counters[2]*33, 51, rightPanelPos[0]-20, rightPanelPos[1]+6, 0);
		canvas.drawImage(images[282], rightPanelPos[0]-40 + counters[2]*33, rightPanelPos[1]-8, 0);

		canvas.drawImage(images[280], 120, 610, 0);
		// images[281] is drawn on top only while counters[16] is non-zero.
		if (counters[16] != 0) {
			canvas.drawImage(images[281], 120, 610, 0);
		}

		canvas.setFontSize(28);
		canvas.setColor(0, 0, 0);

		canvas.drawString("会降低画质", 176, 618, 0);
		canvas.setFontSize(24);
		canvas.drawString("(只有部分内存少的手机会出现这种状况)", 106, 658, 0);
	}

	private void updateSharePanel() {
		// aikotobaWord is normalised to "" so the equals check below can't get a null.
		if ( aikotobaWord == null ) { aikotobaWord = ""; }
		if (aikotobaWord.equals("")) {
			// Until a word exists, this polls dailyRequest each call. Once it is no longer busy, its
			// response is handed to getTodayAikotoba.
			if( dailyRequest != null && !dailyRequest.busy ) {
				dataString = dailyRequest.response;
				dailyRequest = null;
				getTodayAikotoba();
			}
		} else {
			// focusRow counts calls since a word is set and stops at 20. Case 41 only reacts once
			// it reaches 15.
			focusRow++;
			if (focusRow > 20) focusRow = 20;
		}
		// Key actions are ignored while blocked is set.
		if (!blocked) {
			// キーを押すことで実行される処理群
			switch (pendingAction) {
			case(1):
				sound.playSe(1);
				sharePanelOpen = false;
				postReturnTask();
				spriteManager.removeGroup(5);
				spriteManager.setCursor(0);
				spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
				break;

			case(27): {
				postReturnTask();
				sound.playSe(7);
				Uri uri = Uri.parse("market://details?id=com.example.game");
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (Exception e) {
					// 没有应用商店时不做处理
				}
				break;
			}

			case(28):
				postReturnTask();
				sound.playSe(7);
				if (isPackageInstalled("com.twitter.android")) {
					try {
						Uri uri = Uri.parse("twitter://post?message= " + URLEncoder.encode("#", "UTF-8")
								+ "官网  http://www.studio.example/games/index.html");
						activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
						// 无法打开推特时不做处理
					}
				} else {
					setSystemMessage("推特%r无法确认");
				}
				break;

			case(29): // 打开所选推荐应用的链接
				// A negative or too-high selection is ignored. It is checked against the current
				// item count from pollLoad.
				if ((spriteManager.getParam(0) >= 0) && (spriteManager.getParam(0) < advAppManager.pollLoad())) {
					final String link = advAppManager.getIconLink(spriteManager.getParam(0));
					if (link != null) {
						sound.playSe(0);
						Uri uri = Uri.parse(link);
						activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}
				break;

			case(41):
				if (focusRow >= 15) {
					sharePanelOpen = false;
					postReturnTask();
					spriteManager.removeGroup(5);
					spriteManager.setCursor(0);
					sound.playSe(0);
					startFade(14, 4, 4);
					spriteManager.removeGroup(5);
					spriteManager.setCursor(0);
				}
				break;
			}

		}
	}

	private void drawSharePanel() {
		drawBalloon(0);
		canvas.drawImage(images[257], 320, 282, 1);
		// 道具類
		drawBalloon(1);
		int count=advAppManager.pollLoad();
		for (int i = 0; i < count; i++) {
			Texture icon = advAppManager.getIcon(i);
			if (icon != null) {
				canvas.drawImage(icon, i * 157 + 90, 518, 0);
			}
		}
		// A negative count means the icons are still loading, so spinners are drawn. Otherwise the
		// empty slots up to 3 get the placeholder image.
		if ( count >= 0) {
			// 空位显示默认图
			for (int i = count; i < 3; i++) {
				canvas.drawImage(images[26], i * 157 + 90, 518, 0);
			}
		} else {
			// 读取中：显示旋转图标
			for( int i = 0; i < 3; i ++ ) {
				// The spinner turns 9 degrees per tick against the clock, one full turn every 40
				// ticks. For example, tick 10 gives 270.
				canvas.drawImageRotated(images[203], i * 157 + 90 + 72, 590, 3, (360 - tick * 9) % 360);
			}
		}
	}

	private void updateSupport() {
		switch(state) {
		// No break after case 0: it continues into case 1 in the same call, so the touch areas are
		// built on the very first update.
		case(0):
			onButtonPressed(13);
			state=1;
			// go to 1
		case(1):
			spriteManager.clear();
			busyA = false;
			busyB = false;
			spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
			spriteManager.addButton(1, 16, 16, -1, null, 152, 258, 336, 72, 38, 0);
			spriteManager.addButton(2, 25, 25, -1, null, 152, 455, 336, 72, 39, 0);
			// The support plate (images[28], top right) is the mail button.
			spriteManager.addButton(3, 1000, 1000, -1, null, canvas.width - canvas.offsetX - 278, 28 - canvas.offsetY, 250, 90, 40, 0);
			spriteManager.addButton(4, 21, 21, -1, null, 183, 736, 274, 72, 45, 0);
			state=2;
			break;
		case(2):
			inputPending = false;
			spriteManager.enableButton(1);
			switch (pendingAction) {
			case 0:
				showPageMenu(37);
				state = 10;
				break;
			case 1:
				sound.playSe(0);
				startFade(3, 4, 4);
				spriteManager.removeGroup(5);
				spriteManager.setCursor(0);
				break;
			case 38: // 输入合言葉
				startInputActivity();
				state = 200;
				spriteManager.disableButton(1);
				break;
			case 39: // 发送反馈
				startFeedbackActivity();
				state = 500;
				spriteManager.disableButton(1);
				break;
			case 40: // 其他的问合
				state=100;
				setAdvice(DEFAULT_ADV_1);
				break;
			case 45:
				showMessage( "访问「猫咪收藏」的Web官网，%r确认%r吗？", 140 );
				state = 20;
				break;
			}
			break;
		case(10):
			if (handleTouch()) {
				state=1;	// go to 1
			}
			break;
		case(20):
			if (!confirmDialogOpen) {
				state=1;
				if(endChoice==0){// 敲yes
					Uri urlFaq = Uri.parse("http://www.studio.example/games/faq/index.html");
					Intent iFaq = new Intent(Intent.ACTION_VIEW, urlFaq);
					activity.startActivity(iFaq);
				}
			}
			break;
		case(100):
			// The mail intent is only sent once advice has dropped to zero or below. State 40 sets
			// it to DEFAULT_ADV_1 on entry.
			if (advice <= 0) {
				inputPending = true;
				Uri mail = Uri.parse("mailto:support@studio.example");
				Intent i = new Intent(Intent.ACTION_SENDTO, mail);
				i.putExtra(Intent.EXTRA_SUBJECT, "关于猫咪收藏的各种问题");
				try {
					activity.startActivity(i);
				} catch (Exception e) {
					// 没有邮件应用时不做处理
				}
				state=2;
			}
			break;
		case(200): // 等待输入画面结束
			// The state stays here while the activity is still waiting and the screen has not
			// resumed.
			if (activity.isWaiting && !resumed) break;
			state=201;
			stateTimer=0;
			break;
		case(201):
			// One extra frame passes after returning from the input screen before
			// activity.inputText is read.
			if (stateTimer>0) {
				spriteManager.enableButton(1);
				inputPending = false;
				if( activity.inputText == null || activity.inputText.equals( "" ) ) {
					state=2;
				} else {
					String url = aikotobaUrl + "aiko=" + Resources.replace( activity.inputText, "&", "＆" )
							+ "&sn=" + counters[5]
							+ "&gn=" + counters[6];
					if(!startFormRequest(url)) {
						state = 290;//「通信異常」
						break;
					}
					state=202;
				}
			} else stateTimer++;
			break;
		case(202): // 等待合言葉认证的回应
			if ( formRequest != null && !formRequest.busy ) {
				dataString = formRequest.response;
				formRequest = null;
				if((dataString != null) && !dataString.equals("")) {
					// Each getConResNextInt/String call reads the next field of dataString, so the
					// order of these calls must match the response layout.
					int code = getConResNextInt();
					if(code==0) {
						state=210;

					} else if(code==2){ // 今日的合言葉
						String word = getConResNextString();
						int sn = getConResNextInt();
						int gn = getConResNextInt();
						// Getting the same word twice gives nothing. dialogIds[0] = 0 makes state
						// 403 wait only for a tap.
						if( word.equals(lastAikotoba ) ) {
							dialogIds[0] = 0;
							nextState=403;
							fadeAlpha = 1.0f;
							state=240;
						}
						else{
							deltaSn = sn;
							deltaGn = gn;
							lastAikotoba= word;
							counters[5] =counters[5] + deltaSn;
							counters[6] =counters[6] + deltaGn;
							// counters[18] is the history slot count. Any value outside 0..5 is
							// reset to 0 first, so acceptedWords is always indexed with 0..4.
							if( counters[18] < 0 || counters[18] > 5 ) counters[18] = 0;
							aikotobaWord=activity.inputText;
							acceptedWords[counters[18]%5]=aikotobaWord;
							counters[18]++;
							dialogIds[0] = 0;
							// The reward fires when the count reaches 5, which is the fifth
							// accepted word. A sixth word wraps the count to 1, so it takes five
							// more words to reach 5 again.
							if( counters[18] >= 6 ) counters[18] = 1;
							else
								if( counters[18] == 5) { // 集齐5个时的奖励
									// ownedCounts[1] stops at 99. Past that, the reward becomes +3
									// on counters[6] instead, and dialogIds[0] records which
									// reward was given (1 or 2).
									if( ownedCounts[1]<99){
										dialogIds[0] = 1;

										ownedCounts[1]++;
									} else {
										dialogIds[0] = 2;

										counters[6]=counters[6]+3;

									}

								}
							saveData();
							sound.playSe(7);
							setSystemMessage("【今日的奖品】认证%r成功");
							nextState=310;
							state=211;
						}
					}
					else
					{
						resultType = getConResNextInt();
						if(resultType==0){
							deltaSn = getConResNextInt();
							deltaGn = getConResNextInt();
							aikotobaCode = getConResNextInt();
							aikotobaFlag = getConResNextInt();
							if(getCheckAikotobaNiboshi()==false){
								state=220;
							} else {
								sound.playSe(7);
								setSystemMessage("【奖品】认证%r成功");
								nextState=300;

								state=211;

							}

						}
						else if(resultType==1){
							deltaSn = getConResNextInt();
							deltaGn = getConResNextInt();
							aikotobaCode = getConResNextInt();
							aikotobaFlag = getConResNextInt();
							sound.playSe(7);
							timeStamp = 0;
							saveData();
							setSystemMessage("内置时间调整%r结束");
							state=211;
							nextState=2;

						}

					}
				}
				else {
					state = 210; // 通信error
				}
			}
			break;
		case(210):
			setSystemMessage("【奖品】认证%r失败。");
			state=211;
			nextState=2;
			break;
		case(211): // 等待系统消息关闭
			// While the system message is open, blocked holds the screen here. The state stored in
			// nextState is taken once the message closes.
			if (!blocked) {
				state = nextState;
			}
			break;
		case(220):
			setSystemMessage("这个【奖品】%r使用过了");
			state=211;
			nextState=2;
			break;
		case(230):
			setSystemMessage("【奖品】认证%r成功");
			state=211;
			break;
		case(240):
			setSystemMessage("【今日奖品】%r已经领取过了");
			state=211;
			break;
		case( 290 ):
			setSystemMessage("网络未连接%r无法进行%r通信");
			state=211;
			nextState=2;
			break;
		case(300): case 310:
			if (stateTimer> 5) {
				if (input.isTapped()) {
					sound.playSe(9);
					if (state == 310) {
						state=400;
						stateTimer=0;
					}
					else {
						state=2;
					}
				}
			} else stateTimer++;
			break;
		case(400):
			// Sound 11 plays on ticks 0, 3 and 9. On the eleventh call the timer resets and state
			// 401 waits 15 more ticks.
			switch(stateTimer) {
			case(0):
			case(3):
			case(9):
				sound.playSe(11);
				break;
			}
			if(stateTimer<10) stateTimer++;
			else {
				stateTimer=0;
				state=401;
			}
			break;
		case(401):
			if(stateTimer<15) stateTimer++;
			else {
				sound.playSe(4);
				state=402;
			}
			break;
		case(402): case 403:
			// With no reward pending, a tap returns to the menu. Otherwise the screen waits 40
			// ticks and then starts the reward animation in state 420.
			if (dialogIds[0]==0) {
				if (input.isTapped()) state=2;
			} else{
				if(stateTimer<40) stateTimer++;
				else {
					state=420;
					fadeAlpha=1.5f;
					stateTimer=0;
				}
			}
			break;
		case(420):
			switch (stateTimer) {
			// There is no break here, so tick 4 also runs the fade step. Ticks 0 to 4 each
			// subtract 0.1, taking fadeAlpha from the 1.5 set in state 402 down to about 1.0. Tick
			// 30 then shows the completion message.
			case(4):
				sound.playSe(4);
			case(0):
			case(1):
			case(2):
			case(3):
				fadeAlpha -= 0.1f;
				break;
			case(30):
				fadeAlpha = 1.0f;
				sound.playSe(6);
				setSystemMessage("集齐了5个！");
				if (dialogIds[0] == 1) {
					deltaSn=0;
					deltaGn=0;
				} else{
					deltaSn=0;
					deltaGn=3;
				}
				state=421;
				break;
			}
			stateTimer++;
			break;
		case(421): case 422:
			if (!blocked) {
				if (state == 421) {
					sound.playSe(7);
				}

				state = 422;
				if (input.isTapped()) {
					state=2;
					sound.playSe(0);
				}
			}
			break;

		case(500): // 等待反馈画面结束
			if (activity.isWaiting && !resumed) break;
			state=501;
			stateTimer=0;
			break;
		case(501):
			if (stateTimer>0) {

				inputPending = false;
				if( activity.feedbackMessage.equals("") ) {
					state=2;
				} else {

					// 把会破坏请求的字符换成全角字符
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "\n","｜" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, " ", "_" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "&", "＆" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "%", "％" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "#", "＃" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "?", "？" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "!", "！" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "\"", "”" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "+", "＋" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "-", "－" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, ";", "；" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "@", "＠" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "/", "／" );
					activity.feedbackMessage = Resources.replace( activity.feedbackMessage, "\\", "￥" );
					// The name goes into the query too; an "&" in it would start another parameter.
					activity.feedbackName = Resources.replace( activity.feedbackName, "&", "＆" );

					String url = enqueteUrl
							+ "os=0"
							+ ( "&" + "ver=" ) + statusText
							+ ( "&" + "sn=" ) + counters[5]
							+ ( "&" + "gn=" ) + counters[6]
							+ ( "&" + "name=" ) + activity.feedbackName
							+ ( "&" + "mes=" ) + activity.feedbackMessage;
					if(!startFormRequest(url)) {
						state = 290;//「通信異常」
					} else {
						state=502;
					}
				}
			} else stateTimer++;
			break;
		case(502): // 等待反馈发送的回应
			if ( formRequest != null && !formRequest.busy ) {
				dataString = formRequest.response;
				formRequest = null;

				if((dataString != null) && !dataString.equals("")) {
					int code=getConResNextInt();
					if(code==0) {
						setSystemMessage("送信结束%r");
					} else {
						setSystemMessage("通信错误%r无法发送信息");
					}
					nextState=2;

					state=211;
				}
				else{
					setSystemMessage("通信错误%r无法发送信息");
					nextState=2;

					state=211;
				}
			}
			break;
		}
	}





	/** Draws the inquiry screen and its overlays. */
	private void drawSupport() {
		drawTiledBackground(264);
		canvas.drawImage(images[28], canvas.width - canvas.offsetX - 28, -canvas.offsetY + 28, 4);
		drawTiledBackground(50, 140, 540, 220);
		canvas.setFontSize(30);
		canvas.setColor(0, 0, 0);
		canvas.drawString("「内容」发送", 320f, 140 + 36, 1);
		canvas.setFontSize(26);
		canvas.setColor(20, 20, 180);
		canvas.drawString("详细内容进行确认", 320f, 214f, 1);

		drawTiledBackground(50, 370, 540, 260);
		canvas.setFontSize(30);
		canvas.setColor(0, 0, 0);
		canvas.drawString("意见・要求", 320f, 406f, 1);
		canvas.setFontSize(26);
		canvas.drawString("我们会认真的回复", 320f, 535f, 1);
		canvas.drawString("↓询问请先看以下说明↓", 320f, 569f, 1);

		drawTiledBackground(50, 640, 540, 200);
		canvas.drawString("お問い合わせ内容を", 320f, 670f, 1);
		canvas.drawString("官网查看Q&A进行确认", 320f, 700f, 1);

		spriteManager.draw(0);

		if (state >= 400 && state < 500) {
			canvas.drawImage(images[288], 320f, 230f, 1);
			canvas.setFontSize(30);
			canvas.setColor(0, 0, 0);

			// 标签列表
			int n1 = counters[18] - 1;
			// The newest entry appears in two steps: its label from state 401, then its icon from
			// 402. With counters[18] = 3, state 400 draws 2 of each, 401 draws 3 labels and 2
			// icons, and 402 draws 3 of each. acceptedWords must hold counters[18] entries.
			if (state >= 401) n1++;
			for (int i = 0; i < n1; i++) {
				canvas.drawString(acceptedWords[i], 280f, 259 + i * 59, 0);
			}

			int n2 = counters[18] - 1;
			if (state >= 402) n2++;
			for (int i = 0; i < n2; i++) {
				canvas.drawImage(images[29], 174f, 258 + i * 59, 0);
			}

			if (counters[18] >= 5
					&& ((state >= 420 && state <= 422) || state == 403)) {
				canvas.setScale(fadeAlpha);
				canvas.drawImage(images[27], 320, 391, 19);
				canvas.setScale(1f);
			}
		}

		// 获得物品的消息框 (state 300, 310, 422)
		if (state == 300 || state == 310 || state == 422) {
			// The box grows by one row per shown line and is centred on 460, and y tracks the
			// first row. With both deltas positive and the can row shown, h = 200 + 60 + 80 = 340
			// and y = 438 - 30 - 40 = 368.
			int h = 140, y = 468;
			if (deltaSn > 0) { h = 200; y = 438; }
			if (deltaGn > 0) { h += 60; y -= 30; }
			if (dialogIds[0] == 1 && state == 422) { h += 80; y -= 40; }

			drawTiledBackground(80, 460 - h / 2, 480, h);

			if (deltaSn > 0) {
				canvas.drawImage(images[259], 234f, y - 26, 0);
				drawNumber(deltaSn, 374f, y + 20, 5);
				y += 60;
			}
			if (deltaGn > 0) {
				canvas.drawImage(images[260], 234f, y - 26, 0);
				drawNumber(deltaGn, 374f, y + 20, 4);
				y += 60;
			}
			if (dialogIds[0] == 1 && state == 422) {
				canvas.drawImage(itemImages[69], 220f, y - 26 - 4, 0);
				canvas.drawString("猫缶", 340f, y, 0);
				y += 80;
			}
			if (state == 422) {
				canvas.drawString("get！", 320f, y, 3);
			} else {
				canvas.drawString("入手了！", 320f, y, 3);
			}
		}

		// The wait indicator pulses in scale. It is hidden in state 200 unless formRequest exists.
		if ((activity.isWaiting && state != 200) || formRequest != null) {
			canvas.setScale(1f + input.pingPong(tick, 20) / 100.0f);
			canvas.drawImage(images[315], 320f, 482f, 19);
			canvas.setScale(1f);
		}
	}

	/**
	 * Counts down a pending process switch, or steps the running fade.
	 * @return true while a process switch is pending
	 */
	private boolean tickTransition() {
		boolean busy = false;
		// A fadeStart of -1 means no switch is pending. A pending switch takes priority, and the
		// fade does not advance until it has fired.
		if (fadeStart >= 0) {
			delayFrames--;
			if (delayFrames <= 0) {
				setNextGProc(fadeStart);
				fadeStart = -1;
			}
			busy = true;
		} else if (fading) {
			// Ceiling of 255 / fadeDuration, so the steps reach at least 255 over fadeDuration
			// frames. For example, 10 frames give (9 + 255) / 10 = 26 per frame, 260 in total.
			// fadeDuration must be nonzero whenever fading is set.
			fader.fadeTo(0, 0, ((fadeDuration - 1) + 0xFF) / fadeDuration);
			fadeFrames--;
			if (fadeFrames <= 0) {
				fading = false;
			}
		}
		return busy;
	}

	private void postSceneSwitch() {
		if (activity.dialogHandler != null) {
			// The earlier task is removed first so that only the latest one stays queued.
			activity.dialogHandler.removeCallbacks(activity.pendingTask);
			activity.pendingTask = null;
		}
		bootTaskPending = true;
		activity.dialogHandler.post(activity.pendingTask = new AdviceTask(this));
	}

	private void loadAnimations() {
		onButtonPressed(0);
		input.openArchive(0, "anm_sys_anime");
		input.openArchive(1, "img_sys_anime");
		for (int i = 0; i < 3; i++) {
			// Animators that already exist are kept. The archives are released after their
			// textures have been taken.
			if (animators[i] == null) {
				animators[i] = new NekoSprite(input);
				animators[i].init();
				animators[i].setAnimation(input.loadAnimation(0, i), 0);
				animators[i].textures[0] = input.loadTexture(1, i);
			}
		}
		input.closeArchive(1);
		input.closeArchive(0);
	}

	private void syncAnimFlags() {
		if (blocked) {
			// While blocked, a tap ends the block. Input stays off unless boxHighlight is set.
			if (input.isTapped()) blocked = false;
			input.enabled = false;
			if (boxHighlight) input.enabled = true;
		}
	}

	private void drawInputBox() {
		if (!blocked) return;
		canvas.drawImage(images[317], boxPos[0], boxPos[1], 0);
		canvas.setFontSize(30);
		canvas.setColor(0, 0, 0, 255);
		for (int i = 0; i < 4; i++) {
			// Empty lines are skipped, so all four entries must be non-null.
			if (!giftMessages[i].equals("")) {
				canvas.drawString(giftMessages[i], boxPos[0] + 48, 36 + boxPos[1] + i * 36, 0);
			}
		}
		canvas.drawImage(images[11], 440 + boxPos[0],
				input.pingPong(tick / 2, 8) + 130 + boxPos[1], 0);
	}

	private void processPendingAdvice() {
		if (advice == 0) return;
		if (input.isTapped()) {
			// Advice is cleared before the switch so that setAdvice can open the next one. Case 17
			// writes it back, which keeps that advice open after the tap.
			int adv = advice;
			advice = 0;
			releaseImageGroup(16);
			switch (adv) {
			case 10:
				setFlag(1);
				setAdvice(11);
				break;
			case 11:
				setFlag(2);
				break;
			case 17:
				advice = 17;
				break;
			case 18:
				setAdvice(19);
				counters[5] = 300;
				counters[6] = 10;
				break;
			case 19:
				clearFlag(5);
				clearFlag(6);
				saveData();
				break;
			}
		}
		// This runs even on the frame whose tap closed the advice, so that tap never reaches the
		// screen underneath.
		input.enabled = false;
	}

	private void drawMessageList() {
		if (advice == 0) return;
		drawTiledBackground(80, 480 - (roomFlags[advice] + 60) / 2, 480,
				roomFlags[advice] + 60);
		int y = 480 - (roomFlags[advice] + 60) / 2 + 30;
		// Each row ends at the first negative id, and at most 100 options are drawn.
		for (int i = 0; i < 100 && optionIds[advice][i] >= 0; i++) {
			// The id packs the advice number into the upper 16 bits and the option index into the
			// lower 16.
			drawItem(optionIds[advice][i] + 1, advice << 16 | i, 70f, y, 480);
			y += optionHeights[advice][i];
		}
	}

	private void initGauge() {
		gauge = new Viewport(input,
				gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3],
				gaugeRect[2], 1000, 0.95f);
		// Content height is 34 per label, as they are drawn, plus 150, and never less than the
		// visible height of 700. For example, 10 labels give 490, which becomes 700, while 20
		// labels give 830.
		int h = delayTimer * 34 + 150;
		h = h < gaugeRect[3] ? gaugeRect[3] : h;
		gauge.setBounds(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3],
				gaugeRect[2], h);
		gauge.setBarBounds(gaugeRect[4], gaugeRect[1], 60, gaugeRect[3]);
	}

	private void drawGaugePanel() {
		drawTiledBackground(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3]);
		canvas.setClip(gaugeRect[0], gaugeRect[1] + 13, gaugeRect[2], gaugeRect[3] - 28);
		for (int i = 0; i < delayTimer; i++) {
			canvas.drawString(gaugeLabels[i], gaugeRect[0] + 40, gaugeRect[1] + i * 34 - gauge.scrollY + 32.0f, 0);
		}
		canvas.resetClip();
		CatInfoPanel.drawFrame(this,
				gauge.barX + 20, gauge.barY, gauge.barLength, gauge.thumbPos, gauge.thumbSize);
	}

	private int countHitIcons() {
		int n = 0;
		for (int i = 0; i < 4; i++) {
			if (input.isPointerIn(i, -canvas.offsetX, -canvas.offsetY, canvas.width, canvas.height)) {
				n++;
			}
		}
		return n;
	}

	private void showBanner() {
		if (activity.bannerTask != null) {
			activity.bannerHandler.removeCallbacks(activity.bannerTask);
			activity.bannerTask = null;
		}
		activity.bannerHandler.post(activity.bannerTask = new SwitchTaskA(this));
	}

	private void hideBanner() {
		// Nothing is posted while the banner is already hidden.
		if (bannerHidden) return;
		if (activity.bannerTask != null) {
			activity.bannerHandler.removeCallbacks(activity.bannerTask);
			activity.bannerTask = null;
		}
		activity.bannerHandler.post(activity.bannerTask = new SwitchTaskB(this));
	}


	/** Update page nav button states based on current pageIndex. */
	private void updateNavButtons() {
		// Button 1 is enabled except on the first page, and button 2 except on the last. With
		// notebookPageCount of 1 or less, both are disabled.
		if (pageIndex != 0) {
			spriteManager.enabled[1] = true;
			spriteManager.hidden[1] = false;
		} else {
			spriteManager.enabled[1] = false;
			spriteManager.hidden[1] = true;
		}
		if (pageIndex < notebookPageCount - 1) {
			spriteManager.enabled[2] = true;
			spriteManager.hidden[2] = false;
		} else {
			spriteManager.enabled[2] = false;
			spriteManager.hidden[2] = true;
		}
	}

	private void startInputActivity() {
		intent = new Intent(activity, InputEditText.class);
		intent.putExtra("GETSTRING", "");
		intent.putExtra("GETTITLESTRING", "请输入信息");
		intent.putExtra("GETHINTSTRING", "内容");
		intent.putExtra("GETSTEINGLIMIT", 32);
		// Both flags are set before launch, so the waiting indicator shows until the result
		// returns on request code 1.
		activity.isWaiting = true;
		inputPending = true;
		resumed = false;
		activity.startActivityForResult(intent, 1);
	}

	/** Swaps in the inquiry form; its send or cancel button restores the game view and clears isWaiting. */
	private void startFeedbackActivity() {
		activity.isWaiting = true;
		inputPending = true;
		resumed = false;
		activity.buildFeedbackForm();
	}

	/** Ends the activity; the closing fade has already run. */
	private void exitGame() {
		activity.finish();
	}

	private void postReturnTask() {
		inputPending = true;
		activity.isWaiting = true;
		if (activity.pendingTask != null) {
			if (activity.dialogHandler != null) {
				activity.dialogHandler.removeCallbacks(activity.pendingTask);
			}
			activity.pendingTask = null;
		}
		activity.dialogHandler.post(activity.pendingTask = new ReturnTask(this));
	}

   /**
    * Picks the layout from notebookView (0 pages, 1 detail, anything else grid), then draws the state
    * overlays and the highlights for sprites 10 and 11 on top.
    */
   private void drawNotebook() {
      int listIndex;
      if(this.notebookView == 0) {
         this.drawTiledBackground(300);
         this.canvas.a(this.images[299], this.canvas.c - this.canvas.g - 28, -this.canvas.h + 28, 4);
         if(this.mainGrid != null) {
            this.mainGrid.h();
         }

         // draws the current page of four frames plus one page on each side for scrolling
         for(int page = -4; page < 8; ++page) {
            listIndex = this.pageIndex * 4 + page;
            if(listIndex >= 0 && listIndex < this.listSize) {
               // Adding 4 keeps both operands non-negative, so % gives the frame slot 0..3 and /
               // minus 1 gives the page shift -1, 0 or 1. For example, page -3 is slot 1 shifted
               // one screen width to the left.
               int baseX = this.anchorPoints[(page + 4) % 4][0] + ((page + 4) / 4 - 1) * this.canvas.c - this.scrollOffset;
               // Skips frames that lie wholly off screen, taking a frame as about 300 pixels wide.
               if(baseX <= this.canvas.c - this.canvas.g && baseX + 300 >= 0) {
                  int baseY = this.anchorPoints[(page + 4) % 4][1];
                  this.canvas.a(this.images[301], baseX, baseY, 0);

                  // cursorPositions maps the position in the list to the entry index used by every
                  // per-entry array.
                  int catId = this.cursorPositions[listIndex];
                  this.canvas.d(24);
                  this.canvas.a(0, 0, 0);
                  // A zero visitCounts marks an unknown entry, so it shows a placeholder name and
                  // image.
                  if(this.visitCounts[catId] == 0) {
                     this.canvas.a("？？？？", baseX + 141, baseY + 30, 1);
                     this.canvas.a(this.catImages[45], baseX + 141 + 4, baseY + 154 + 10, 3);
                  } else if(this.catSeenFlags[catId] <= 0) {
                     this.canvas.a(this.catLabels[catId], baseX + 141, baseY + 30, 1);
                     this.canvas.a(this.alphaStep, this.alphaStep, this.alphaStep);
                     this.canvas.a(this.catImages[this.imageIds[catId]], baseX + 141 + 4, baseY + 154 + 10, 3);
                     this.canvas.a();
                  } else {
                     this.canvas.a(this.catLabels[catId], baseX + 141, baseY + 30, 1);
                     if(this.cellSprites[catId] != null) {
                        // (286 - 246) / 2 + 2 = 22 centres the 246-wide picture inside the
                        // 286-wide frame.
                        this.drawImage(this.cellSprites[catId], baseX - 3 + (frameSizes[0] - frameSizes[2]) / 2 + 2, baseY + 56 + 20, frameSizes[2], frameSizes[3]);
                     } else {
                        this.canvas.a(this.catImages[this.imageIds[catId]], baseX + 141 + 4, baseY + 154 + 10, 3);
                     }

                     if(this.catSeenFlags[catId] == 1 || this.catSeenFlags[catId] == 3) {
                        this.canvas.a(this.images[298], baseX + 234, baseY + 100, 3);
                     }
                  }

                  this.canvas.d(24);
                  this.canvas.a(0, 0, 0);
                  // Times are epoch milliseconds, formatted in the default time zone; zero or
                  // negative shows a dashed date.
                  if(this.catTimes[catId] > 0L) {
                     Date date = new Date(this.catTimes[catId]);
                     SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                     this.canvas.a(format.format(date), baseX + 141, baseY + 30 + 226, 1);
                  } else {
                     this.canvas.a("----/--/--", baseX + 141, baseY + 30 + 226, 1);
                  }

                  this.canvas.d(24);
                  this.canvas.a(0, 0, 0);
               }
            }
         }

         // The header shows a 1-based page number.
         this.drawHeader(this.pageIndex + 1, this.notebookPageCount);
      } else {
         if(this.notebookView == 1) {
            this.drawTiledBackground(300);
            this.canvas.a(this.images[299], this.canvas.c - this.canvas.g - 28, -this.canvas.h + 28, 4);
            this.canvas.a(this.images[302], 27.0F, 120.0F, 0);
            this.canvas.d(24);
            this.canvas.a(0, 0, 0);
            // Without a positive catSeenFlags the name and weight are masked, but the id, breed and
            // label still show.
            if(this.catSeenFlags[this.catIndex] > 0) {
               this.canvas.d(28);
               this.canvas.a(this.catNames3[this.catIndex], 478.0F, 270.0F, 1);
               this.canvas.a(String.valueOf(this.catWeights[this.catIndex]), 478.0F, 372.0F, 1);
               this.canvas.a(String.valueOf(this.visitCounts[this.catIndex]), 478.0F, 474.0F, 1);
               this.canvas.a(this.catBreeds[this.catIndex], 204.0F, 474.0F, 1);
               this.canvas.a(this.catLabels[this.catIndex], 320.0F, 140.0F, 1);
            } else {
               this.canvas.d(28);
               this.canvas.a("？？？？？", 478.0F, 270.0F, 1);
               this.canvas.a("???", 478.0F, 372.0F, 1);
               this.canvas.a(String.valueOf(this.visitCounts[this.catIndex]), 478.0F, 474.0F, 1);
               this.canvas.a(this.catBreeds[this.catIndex], 204.0F, 474.0F, 1);
               this.canvas.a(this.catLabels[this.catIndex], 320.0F, 140.0F, 1);
               this.canvas.a(this.alphaStep, this.alphaStep, this.alphaStep);
            }

            // A positive coverPhotos means a photo exists. It is loaded once into cellSprites and
            // reused on later frames.
            if(this.coverPhotos[this.catIndex] > 0) {
               this.canvas.a(this.images[9], 60.0F, 210.0F, 0);
               if(this.cellSprites[this.catIndex] == null) {
                  this.cellSprites[this.catIndex] = this.loadCachedImage(this.catIndex);
               }

               this.drawImage(this.cellSprites[this.catIndex], 60 + (frameSizes[0] - frameSizes[2]) / 2 + 2, 230, frameSizes[2], frameSizes[3]);
            } else {
               // Index 140 is the fixed extra row from createAlbumList, so it has no catImages
               // entry to draw.
               if(this.catIndex < 140) {
                  this.canvas.a(this.catImages[this.imageIds[this.catIndex]], 200.0F, 300.0F, 3);
               }

               this.canvas.d(24);
               this.canvas.b(0, 0, 0, 128);
               this.canvas.a("No picture", 200.0F, 360.0F, 1);
               this.canvas.a(255);
            }

            this.canvas.d(26);
            this.canvas.b(0, 0, 0, 255);

            for(listIndex = 0; listIndex < 3; ++listIndex) {
               // A negative index marks an empty row. At most three rows are drawn, 39 pixels
               // apart.
               if(this.bestUseIndices[listIndex] >= 0) {
                  this.canvas.a(this.itemNames[this.bestUseIndices[listIndex]], 104.0F, 607 + listIndex * 39, 0);
               }
            }

            this.canvas.a(1.0F, 1.0F, 1.0F);
            this.spriteManager.h(0);
            // The flag for each entry sits at catSpriteIndex + 100.
            if(this.isFlagSet(this.catSpriteIndex[this.catIndex] + 100)) {
               this.canvas.a(this.images[289], this.contentTop, this.contentBottom, 0);
               // Two lookups apply: sprite index to gift type, then gift type to frame.
               int giftFrame = this.giftFrameIds[this.giftTypeIds[this.catSpriteIndex[this.catIndex]]];
               int halfWidth = this.cachedImages[giftFrame].e / 2;
               int halfHeight = this.cachedImages[giftFrame].f / 2;
               // Draws at half size; subtracting a quarter of the full size centres it on
               // (contentTop + 63, contentBottom + 56), with contentTop used as x.
               this.canvas.a(this.cachedImages[giftFrame], this.contentTop + 63 - this.cachedImages[giftFrame].e / 4, this.contentBottom + 56 - this.cachedImages[giftFrame].f / 4, halfWidth, halfHeight, 0);
            } else {
               this.canvas.a(this.images[291], this.contentTop, this.contentBottom, 0);
            }

            // This returns early, so state 101 skips the drag and delete overlays and the
            // highlights below.
            if(this.state == 101) {
               this.drawGoodsInfo(this.shownGiftType);
               this.drawMessageLines(this.shownGiftType);
               return;
            }
         } else {
            this.drawTiledBackground(8);
            this.canvas.a(this.images[7], this.canvas.c - this.canvas.g - 28, -this.canvas.h + 28, 4);
            this.spriteManager.h(5);
            if(this.albumGrid != null) {
               this.albumGrid.h();
            }

            this.drawAlbumPhotos(this.catIndex);
            if(this.state == 210 && this.moveAlbumList != null) {
               this.moveAlbumList.h();
            }
         }
      }

      if(this.state == 205) {
         this.drawOverlay();
         this.canvas.a(this.images[9], 177.0F, 160.0F, 0);
         // Drawn after drawOverlay so the photo being deleted sits above it.
         this.drawImage(this.albumPhotos[this.deleteSlot], 177 + (frameSizes[0] - frameSizes[2]) / 2 + 2, 180, frameSizes[2], frameSizes[3]);
      }

      if(this.state == 201) {
         // semi-transparent photo following the touch point while dragging
         this.canvas.a(128);
         // 143 and 121 are half of the 286 by 242 frame, which centres the dragged frame on the
         // touch point.
         this.canvas.a(this.images[9], this.input.x[this.touchIndex] - 143, this.input.y[this.touchIndex] - 121, 0);
         this.drawImage(this.albumPhotos[this.pickedPhotoSlot], this.input.x[this.touchIndex] - 143 + (frameSizes[0] - frameSizes[2]) / 2 + 2, this.input.y[this.touchIndex] - 121 + 20, frameSizes[2], frameSizes[3]);
         this.canvas.a(255);
      }

      this.spriteManager.h(0);
      // Each highlight extends 20 pixels past its sprite's bounds on every side.
      if(this.busyA) {
         this.canvas.a(this.images[22], this.spriteManager.e[10] - 20, this.spriteManager.f[10] - 20, this.spriteManager.g[10] + 40, this.spriteManager.h[10] + 40, 0);
      }

      if(this.busyB) {
         this.canvas.a(this.images[19], this.spriteManager.e[11] - 20, this.spriteManager.f[11] - 20, this.spriteManager.g[11] + 40, this.spriteManager.h[11] + 40, 0);
      }

   }

   /**
    * While confirming, updateNotebook handles all input. Otherwise only cases 0 and 1 break out
    * to the shared list setup below; every other case returns.
    */
   private void updateAlbums() {
      if(this.confirming) {
         this.updateNotebook();
      } else {
         switch(this.state) {
         case 0:
            // State 1 is overwritten by the setup below in the same call, so this ends in state 2.
            this.onButtonPressed(14);
            this.state = 1;
            break;
         case 1:
            break;
         case 2:
            if(this.pendingAction == 0) {
               this.showPageMenu(49);
               this.state = 10;
            }

            // This is checked separately from the test above, not as an else branch.
            if(this.pendingAction == -1 && this.albumList != null) {
               this.albumList.a(this.input);
               int row = this.albumList.b(this.input);
               if(row >= 0) {
                  this.sound.f(0);
                  // Column 0 holds the entry index, or 140 for the fixed extra row.
                  this.catIndex = this.albumList.e(row, 0);
                  this.albumPageIndex = 0;
                  this.updateAlbumBits(this.catIndex);
                  this.loadTiles(this.catIndex, true);
                  this.setAlbumPageList(this.catIndex);
                  this.spriteManager.b();
                  this.spriteManager.a(0, 226, 226, -1, null, 10 - this.canvas.g, 10 - this.canvas.h, 122, 128, 1, 0);

                  for(int i = 0; i < 6; ++i) {
                     // Registers six photo slots as sprite ids 1 to 6, each the full frame size.
                     this.spriteManager.a(i + 1, 1000, 1000, -1, null, this.slotPositions[i][0], this.slotPositions[i][1], frameSizes[0], frameSizes[1], 24, i + 1);
                  }

                  // -1 means no slot is selected yet.
                  this.cursorSlot = -1;
                  this.state = 200;
                  // From here on, updates go to updateNotebook and drawing goes to
                  // drawNotebook; notebookView 2 selects the grid layout.
                  this.confirming = true;
                  this.notebookView = 2;
                  return;
               }
            }

            return;
         case 10:
            if(this.handleTouch()) {
               // State 1 rebuilds the album list on the next update.
               this.state = 1;
            }

            return;
         case 99:
            // Returns to the list without rebuilding it, so rows and scroll position stay as they
            // were.
            this.spriteManager.b();
            this.spriteManager.a(0, 230, 230, -1, null, 10 - this.canvas.g, 10 - this.canvas.h, 122, 128, 0, 0);
            this.state = 2;
            return;
         default:
            return;
         }

         this.spriteManager.b();
         this.busyA = false;
         this.busyB = false;
         this.spriteManager.a(0, 230, 230, -1, null, 10 - this.canvas.g, 10 - this.canvas.h, 122, 128, 0, 0);
         this.createAlbumList();
         this.state = 2;
      }
   }

   private void drawAlbums() {
      if(this.confirming) {
         this.drawNotebook();
      } else {
         this.drawTiledBackground(8);
         this.canvas.a(this.images[7], this.canvas.c - this.canvas.g - 28, -this.canvas.h + 28, 4);
         if(this.albumList != null) {
            this.albumList.h();
         }

      }
   }

   private void createAlbumList() {
      if(this.albumList != null) {
         this.albumList = null;
      }

      this.albumList = new CatInfoPanel(this, 100, 1, 1);
      this.albumList.a(32, 120);
      this.albumList.b(510, 96);
      this.albumList.d(8, 1);
      this.albumList.b(3);
      this.albumList.c(12, 8);
      this.albumList.a(0);
      // The first row is a fixed entry whose column 0 value is 140.
      int otherRow = this.albumList.a(-1, "\u5176\u4ed6\u76f8\u518c");
      this.albumList.b(otherRow, 0, 140);

      // Scans 150 entries, so active and catSeenFlags must hold at least that many. Only active
      // entries with a positive age get a row, storing their index.
      for(int i = 0; i < MAX_CATS; ++i) {
         if(this.active[i] && this.catSeenFlags[i] > 0) {
            int row = this.albumList.a(-1, this.catLabels[i]);
            this.albumList.b(row, 0, i);
         }
      }

      this.albumList.y = true;
      this.albumList.D = true;
      this.albumList.d();
      this.albumList.f(0);
      this.albumList.h(60);
   }

    /**
     * States 0 and 1 both break out of the switch into the page-button setup at the end, which
     * sets state 2. Every other state returns before reaching it. So moving to state 1 rebuilds
     * the buttons and fades back in.
     */
    private void updateShop() {
        switch (state) {
            case 0:
                loadGoodsImages(1);
                onButtonPressed(3);
                scrollOffset = 0;
                choice = 0;
                hoverIndex = -1;
                // Four slots per page, rounded up: 9 items give 3 pages and 0 items give 0 pages.
                pageCount = (totalItems + 3) / 4;
                itemList = new CatInfoPanel(this, pageCount, 1, 1);
                itemList.setPosition(-canvas.offsetX, -canvas.offsetY);
                itemList.setSize(canvas.width, canvas.height);
                itemList.setClip(-canvas.offsetX, -canvas.offsetY, canvas.width, canvas.height);
                itemList.setGrid(1, 1);
                itemList.clipping = false;
                itemList.setStyle(0);
                itemList.setPadding(0, 0);
                itemList.setScrollMode(1);
                // One list entry per page. Each entry holds its page number, and the slots are
                // drawn separately in drawShop.
                for (int i = 0; i < pageCount; i++) {
                    int menuIdx = itemList.addItem(-1, "网页1");
                    itemList.setItemValue(menuIdx, 0, i);
                }
                itemList.visible = true;
                itemList.friction = 0.8F;
                itemList.snapSpeed = 32.0F;
                itemList.snapFrames = 31;
                itemList.scale = albumScale;
                itemList.build();
                itemList.setPage(choice);
                listIndex = 0;
                break;
            case 1:
                break;
            case 2:
                {
                    updateArrows();
                    int prevChoice = choice;
                    itemList.update(input, true);
                    // Integer arithmetic, with the multiply done before the divide so small scroll
                    // positions are not truncated to zero.
                    scrollOffset = itemList.scrollX * canvas.width / canvas.height;
                    choice = itemList.getPage();
                    if (choice != prevChoice) {
                        updateSlotImages();
                        hoverIndex = -1;
                        sound.playSe(2);
                    }
                    doArrowEnter = false;
                    // Arrow steps and slot taps are accepted only when the list is at rest on a
                    // page. The slot hit areas match the slot positions only in that case.
                    if (scrollOffset == 0 && itemList.velocity == 0.0F) {
                        doArrowEnter = true;
                    }
                    switch (pendingAction) {
                        case 0:
                            showPageMenu(3);
                            state = 10;
                            break;
                        case 1:
                            sound.playSe(0);
                            startFade(3, 4, 4);
                            spriteManager.removeGroup(5);
                            spriteManager.setCursor(0);
                            break;
                        case 10:
                            // Scroll position and velocity are cleared before stepping so the list
                            // lands exactly on the next page. choice is stepped here as well,
                            // because the list is not updated again this frame.
                            // The page change is then handled as a swipe's is above.
                            if (doArrowEnter && choice > 0) {
                                itemList.scrollX = 0;
                                itemList.velocity = 0.0F;
                                itemList.scrollBy(-1);
                                scrollOffset = 0;
                                choice--;
                                updateSlotImages();
                                hoverIndex = -1;
                                sound.playSe(2);
                            }
                            break;
                        case 11:
                            if (doArrowEnter && choice < pageCount - 1) {
                                itemList.scrollX = 0;
                                itemList.velocity = 0.0F;
                                itemList.scrollBy(1);
                                scrollOffset = 0;
                                choice++;
                                updateSlotImages();
                                hoverIndex = -1;
                                sound.playSe(2);
                            }
                            break;
                        case 22:
                            state = 99;
                            stateTimer = 0;
                            sound.playSe(0);
                            fader.fadeTo(0, 255, 64);
                            isDone = true;
                            break;
                        default:
                            break;
                    }

                    if (doArrowEnter) {
                        switch (pendingAction) {
                            case 14:
                                // The tag is the slot number 0..3, and choice * 4 + tag gives the
                                // item index. For example, page 2 slot 1 gives 9. The bound test
                                // ignores empty slots on a short last page.
                                if (choice * 4 + spriteManager.getParam(0) < totalItems) {
                                    // The first tap selects a slot, the second one buys it
                                    if (hoverIndex != spriteManager.getParam(0)) {
                                        hoverIndex = spriteManager.getParam(0);
                                        sound.playSe(2);
                                        return;
                                    }
                                    selectedIndex = choice * 4 + hoverIndex;
                                    if (isFlagSet(2) && itemIds2[selectedIndex] != 4) {
                                        setAdvice(12);
                                        return;
                                    }
                                    if (isFlagSet(3)) {
                                        setAdvice(13);
                                        return;
                                    }
                                    // Refused when the item is already owned (100), or when the
                                    // stock plus the amount bought would pass 99. For example, 95
                                    // + 5 is refused, while 94 + 5 is allowed.
                                    if (ownedCounts[itemIds2[selectedIndex]] != 100 && (ownedCounts[itemIds2[selectedIndex]] == 0 || ownedCounts[itemIds2[selectedIndex]] + itemCounts[selectedIndex] <= 99)) {
                                        sound.playSe(6);
                                        setYesNo("【" + itemNames[itemIds2[selectedIndex]] + "】%r确认购买吗？");
                                        state = 5;
                                        return;
                                    }
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
            // Waits for the yes/no dialog to close. state is reset to 2 first, so every exit
            // returns to browsing except a one-off purchase, which moves to 20.
            case 5:
                if (!confirmDialogOpen) {
                    state = 2;

                    // endChoice 0 goes ahead with the purchase. Any other value only plays sound
                    // 1.
                    if (endChoice == 0) {
                        // The price is checked against the matching balance before anything is
                        // deducted. When funds are short, nothing changes.
                        if (isGold[selectedIndex]) {
                            if (counters[6] < animFrame[selectedIndex]) {
                                sound.playSe(6);
                                setSystemMessage("【金鱼】不足...");
                                return;
                            }
                            counters[6] -= animFrame[selectedIndex];
                        } else {
                            if (counters[5] < animFrame[selectedIndex]) {
                                sound.playSe(6);
                                setSystemMessage("【银鱼】不足...");
                                return;
                            }
                            counters[5] -= animFrame[selectedIndex];
                        }

                        // itemCounts picks what the purchase gives. 0 gives a one-off item with
                        // the stamp animation. 1..9 is added to that item's stock. 10..99 is added
                        // to counters[6]. 100 and above is added to counters[5].
                        if (itemCounts[selectedIndex] == 0) {
                            state = 20;
                            stateTimer = 0;
                            fadeAlpha = 1.5F;
                            // Ownership is saved now, before the animation starts, so leaving
                            // during the animation still keeps the purchase.
                            ownedCounts[itemIds2[selectedIndex]] = 100;
                            this.saveData();
                        } else if (itemCounts[selectedIndex] >= 10) {
                            if (itemCounts[selectedIndex] >= 100) {
                                counters[5] += itemCounts[selectedIndex];
                                this.saveData();
                            } else {
                                counters[6] += itemCounts[selectedIndex];
                                this.saveData();
                            }
                        } else {
                            ownedCounts[itemIds2[selectedIndex]] += itemCounts[selectedIndex];
                            this.saveData();
                        }

                        clearHint();
                        sound.playSe(8);
                        return;
                    }
                    sound.playSe(1);
                }
                return;
            case 10:
                if (handleTouch()) {
                    state = 1;
                }
                return;
            case 20:
                // fadeAlpha drops by 0.1 on frames 0..4, from 1.5 to about 1.0. Frames 5..29 only
                // wait. Frame 30 shows the message and moves on.
                switch (stateTimer) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        fadeAlpha -= 0.1F;
                        break;
                    case 4:
                        sound.playSe(7);
                        ownedCounts[itemIds2[selectedIndex]] = 100;
                        // Any id of 250 or more also marks entry 250 as owned.
                        if (itemIds2[selectedIndex] >= 250) {
                            ownedCounts[250] = 100;
                        }
                        fadeAlpha -= 0.1F;
                        break;
                    case 30:
                        fadeAlpha = 1.0F;
                        sound.playSe(6);
                        // Item 95 shows its own message and sets flags 20 and 21 instead of the
                        // usual message.
                        if (itemIds2[selectedIndex] == 95) {
                            setSystemMessage("【房屋】扩张了！");
                            setFlag(20);
                            setFlag(21);
                            yardViewport.x = scrollX;
                        } else {
                            setSystemMessage("【" + itemNames[itemIds2[selectedIndex]] + "】%r已购买！");
                            if (!isFlagSet(10)) {
                                showHintArrow(2);
                            }
                        }
                        saveData();
                        state = 22;
                        break;
                    default:
                        break;
                }

                // Runs after the switch, so frame 30 is the last frame counted before state 22.
                ++stateTimer;
                return;
            // Waits until the purchase message is dismissed (blocked clears).
            case 22:
                if (!blocked) {
                    if (isFlagSet(2)) {
                        clearFlag(2);
                        setFlag(3);
                        setAdvice(13);
                        spriteManager.enableButton(0);
                    }

                    state = 2;
                    // Flag 21 is set here only by item 95. It leaves the shop the same way the
                    // close button does.
                    if (isFlagSet(21)) {
                        startFade(3, 4, 4);
                        spriteManager.removeGroup(5);
                        spriteManager.setCursor(0);
                        return;
                    }
                }
                return;
            case 99:
                // Waits through about six frames of the fade-out before the query starts.
                if (stateTimer > 5) {
                    itemTable = new ItemTable(this, 8, null);
                    itemTable.startQuery();
                    state = 100;
                    spriteManager.clear();
                    viewMode = 1;
                    fader.fadeTo(0, 0, 64);
                    return;
                }
                ++stateTimer;
                return;
            case 100:
                // resultCode is read only once the activity stops waiting. Codes other than 0 and
                // 1 keep this state polling.
                if (!activity.isWaiting) {
                    switch (itemTable.resultCode) {
                        case 0:
                            state = 101;
                            spriteManager.clear();
                            spriteManager.addButton(0, 226, 226, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 1, 0);
                            // Sprites 4..7 are the four slots, tagged 0..3 so getTag(0) gives the
                            // slot tapped.
                            for (int i = 0; i < 4; ++i) {
                                spriteManager.addButton(i + 4, 1000, 1000, -1, null, goodsCardPositions[i][0], goodsCardPositions[i][1], 282, 290, 14, i);
                            }
                            spriteManager.addButton(9, 303, 303, -1, null, 36, 740, 594, 97, 25, 0);
                            viewMode = 2;
                            return;
                        case 1:
                            sound.playSe(6);
                            setSystemMessage("道具获取失败%r请确认%r网络情况");
                            state = 105;
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 101:
                switch (pendingAction) {
                    case 1:
                        isDone = false;
                        state = 110;
                        stateTimer = 0;
                        fader.fadeTo(0, 255, 64);
                        return;
                    case 14:
                        pendingIndex = spriteManager.getParam(0);
                        itemTable.startPurchase(pendingIndex);
                        state = 102;
                        return;
                    case 25:
                        state = 120;
                        return;
                    default:
                        return;
                }
            case 102:
                {
                    int result = itemTable.waitForResult();
                    // A negative result means the purchase is still pending.
                    if (result >= 0) {
                        switch (result) {
                            case 1:
                                state = 101;
                                setSystemMessage(pendingNames[pendingIndex] + "%r已购入！");
                                return;
                            default:
                                state = 129;
                                setSystemMessage("已购入。");
                                return;
                        }
                    }
                    return;
                }
            case 105:
                if (!blocked) {
                    state = 110;
                    stateTimer = 0;
                    fader.fadeTo(0, 255, 64);
                }
                return;
            case 110:
                // After the fade-out, state 1 rebuilds the shop page through the setup below the
                // switch.
                if (stateTimer > 5) {
                    state = 1;
                    return;
                }
                ++stateTimer;
                return;
            case 120:
                // A status of 2 reports failure at once. Otherwise the task is watched until it
                // stops being busy.
                if (activity.infoPage.checkConnection() == 2) {
                    state = 129;
                    setSystemMessage("通信失败%r请确认%r网络情况");
                    return;
                }
                state = 121;
                return;
            case 121:
                if (!activity.infoPage.checking) {
                    if (activity.infoPage.unreachable) {
                        // The failure flag is cleared so the same failure is not reported again on
                        // a later attempt.
                        activity.infoPage.unreachable = false;
                        state = 129;
                        setSystemMessage("通信失败%r请确认%r网络情况");
                        return;
                    }
                    state = 122;
                    stateTimer = 0;
                }
                return;
            case 122:
                // Waits one frame before restoring.
                if (stateTimer > 0) {
                    activity.infoPage.showGameView(this);
                    state = 101;
                }
                ++stateTimer;
                return;
            case 129:
                if (!blocked) {
                    state = 101;
                }
                return;
            default:
                return;
        }

        // Set up the shop page buttons
        fader.fadeTo(0, 0, 64);
        viewMode = 0;
        spriteManager.clear();
        busyA = false;
        busyB = false;
        spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
        spriteManager.addButton(1, 12, 12, -1, null, 10 - canvas.offsetX + 21 - 13, 380, 90, 90, 10, 0);
        // Arrow buttons repeat while held down.
        spriteManager.repeat[1] = true;
        spriteManager.addButton(2, 13, 13, -1, null, canvas.width - canvas.offsetX - 90 + 21 + 13, 380, 90, 90, 11, 0);
        spriteManager.repeat[2] = true;
        for (int i = 0; i < 4; ++i) {
            spriteManager.addButton(i + 4, 1000, 1000, -1, null, goodsCardPositions[i][0], goodsCardPositions[i][1], 282, 290, 14, i);
        }
        spriteManager.addButton(9, 204, 204, -1, null, 114 - canvas.offsetX, 10 - canvas.offsetY, 168, 102, 22, 0);
        state = 2;
        updateArrows();
        // While flag 2 is set, the close and sprite-9 buttons stay disabled.
        if (isFlagSet(2)) {
            spriteManager.disableButton(0);
            spriteManager.disableButton(9);
            setAdvice(12);
            showHintArrow(1);
        }
    }

    /**
     * Removes a pending resume task from the handler and drops the reference. The reference is
     * dropped even when there is no handler.
     */
    private void clearCallbacks() {
        if (activity.showAdTask != null) {
            if (activity.closeHandler != null) {
                activity.closeHandler.removeCallbacks(activity.showAdTask);
            }

            activity.showAdTask = null;
        }

    }

    /**
     * Left is disabled on the first page and right on the last. With 0 pages both are disabled,
     * because choice 0 is not below -1.
     */
    private void updateArrows() {
        int i = pageCount;
        if (choice != 0) {
            spriteManager.enabled[1] = true;
            spriteManager.hidden[1] = false;
        } else {
            spriteManager.enabled[1] = false;
            spriteManager.hidden[1] = true;
        }

        if (choice < i - 1) {
            spriteManager.enabled[2] = true;
            spriteManager.hidden[2] = false;
        } else {
            spriteManager.enabled[2] = false;
            spriteManager.hidden[2] = true;
        }

    }

    private void drawShop() {
        drawTiledBackground(208);
        float closeX = canvas.width - canvas.offsetX - 28;
        float closeY = -canvas.offsetY + 28;
        canvas.drawImage(images[207], closeX, closeY, 4);
        if (viewMode == 0) {
            if (itemList != null) {
                itemList.draw();
            }
            // Draw the current page and its neighbours while scrolling
            for (int i = -4; i < 8; i++) {
                int index = choice * 4 + i;
                if (index >= 0 && index < totalItems) {
                    int itemId = itemIds2[index];
                    int x = goodsCardPositions[(i + 4) % 4][0] + ((i + 4) / 4 - 1) * canvas.width - scrollOffset;
                    // Skips slots lying fully off screen. A slot is 282 wide, and 300 allows some
                    // margin.
                    if (x <= canvas.width - canvas.offsetX && x + 300 >= 0) {
                        int y = goodsCardPositions[(i + 4) % 4][1];
                        canvas.drawImage(images[isGold[index] ? 210 : 209], x, y, 0);
                        // Item 95 is drawn without the 4,10 offset used for the other items.
                        if (itemId == 95) {
                            canvas.drawImage(itemImages[imageIndex[itemId]], x + 141, y + 145, 3);
                        } else {
                            canvas.drawImage(itemImages[imageIndex[itemId]], x + 141 + 4, y + 145 + 10, 3);
                        }
                        if ((itemId < 95 || itemId >= 100) && eventKinds[itemId] < 2) {
                            canvas.drawImage(images[eventKinds[itemId] == 0 ? 287 : 286], x + 21, y + 75, 0);
                        }
                        if (autoBuy && isFlagSet(10) && itemCounts[index] == 0) {
                            ownedCounts[itemId] = 100;
                        }
                        // 206 marks an owned item. 205 marks an item whose stock is too high to
                        // buy another batch.
                        if (ownedCounts[itemId] == 100) {
                            canvas.drawImage(images[206], x + 141 + 4, y + 145 + 10, 3);
                        } else if (ownedCounts[itemId] != 0 && ownedCounts[itemId] + itemCounts[index] > 99) {
                            canvas.drawImage(images[205], x + 141 + 4, y + 145 + 10, 3);
                        }
                        canvas.setFontSize(24);
                        canvas.setColor(0, 0, 0);
                        canvas.drawString(itemNames[itemId], x + 141, y + 30, 1);
                        drawNumber(animFrame[index], x + 220, y + 268, isGold[index] ? 1 : 2);
                    }
                }
            }
            canvas.drawImage(images[316], 26.0F, 716.0F, 0);
            if (hoverIndex >= 0) {
                String[] lines = new String[3];
                Resources.splitLines(descriptions[itemIds2[choice * 4 + hoverIndex]][0], lines);
                canvas.setFontSize(24);
                canvas.setColor(0, 0, 0);
                for (int i = 0; i < 3; i++) {
                    canvas.drawString(lines[i], 64.0F, i * 38 + 754, 0);
                }
                // The highlight frame uses the resting slot positions, so it is drawn only when
                // the page is not scrolled.
                if (scrollOffset == 0) {
                    float frameX = goodsCardPositions[hoverIndex][0] - 2;
                    float frameY = goodsCardPositions[hoverIndex][1] - 2;
                    canvas.drawImage(images[274], frameX, frameY, 0);
                    canvas.setAlpha(input.pingPong(tick, 16) * 16);
                    canvas.drawImage(images[275], frameX, frameY, 0);
                    canvas.setAlpha(255);
                }
            }
            // During the purchase animation states, the stamp is scaled by fadeAlpha over the slot
            // that was confirmed. A purchase needs hoverIndex set, so the slot is valid here.
            if (state >= 20 && state <= 22) {
                int x = goodsCardPositions[(hoverIndex + 4) % 4][0];
                int y = goodsCardPositions[(hoverIndex + 4) % 4][1];
                canvas.setScale(fadeAlpha);
                canvas.drawImage(images[206], x + 141 + 4, y + 145 + 10, 19);
                canvas.setScale(1.0F);
            }
            drawHeader(choice + 1, pageCount);
        } else if (viewMode == 2) {
            for (int i = 0; i < 4; i++) {
                int x = goodsCardPositions[(i + 4) % 4][0];
                int y = goodsCardPositions[(i + 4) % 4][1];
                canvas.drawImage(images[211], x, y, 0);
                canvas.drawImage(images[priceIcons[i]], x + 141 + 4, y + 145 + 10, 3);
                canvas.setColor(0, 0, 0, 255);
                canvas.setFontSize(30);
                canvas.drawString(pendingNames[i], x + 141 + 4, y + 44, 3);
                itemTable.prices[i].length();
                canvas.drawImage(images[212], x + 141 + 4, y + 290 - 20 - 15 - 8, 3);
                // Outline: the price shifted one pixel each way, then the price on top
                canvas.setColor(16, 16, 0, 255);
                canvas.setFontSize(32);
                canvas.drawString(itemTable.prices[i], x + 141 + 4 - 1, y + 290 - 20 - 15 - 6, 3);
                canvas.drawString(itemTable.prices[i], x + 141 + 4 + 1, y + 290 - 20 - 15 - 6, 3);
                canvas.drawString(itemTable.prices[i], x + 141 + 4, y + 290 - 20 - 15 - 6 - 1, 3);
                canvas.drawString(itemTable.prices[i], x + 141 + 4, y + 290 - 20 - 15 - 6 + 1, 3);
                canvas.setColor(32, 32, 16, 255);
                canvas.drawString(itemTable.prices[i], x + 141 + 4, y + 290 - 20 - 15 - 6, 3);
            }
            if (state == 102) {
                float frameX = goodsCardPositions[pendingIndex][0] - 2;
                float frameY = goodsCardPositions[pendingIndex][1] - 2;
                canvas.drawImage(images[274], frameX, frameY, 0);
                canvas.setAlpha(input.pingPong(tick, 16) * 16);
                canvas.drawImage(images[275], frameX, frameY, 0);
                canvas.setAlpha(255);
            }
            // Refreshes once per request, because the flag is cleared before refresh runs.
            if (activity.infoPage.reachable) {
                activity.infoPage.reachable = false;
                activity.infoPage.showWebPage();
            }
        }
        // Waiting indicator
        if (activity.isWaiting && state != 200 || formRequest != null) {
            canvas.setScale(1.0F + input.pingPong(tick, 20) / 100.0F);
            canvas.drawImage(images[315], 320.0F, 480.0F, 19);
            canvas.setScale(1.0F);
        }
        // Messages and then sprites are drawn last so the buttons sit on top.
        drawBanner();
        spriteManager.draw(0);
    }

    /**
     * Same layout as the shop: states 0 and 1 break out to the button setup, and the other states
     * return.
     */
    private void updatePresentBox() {
        switch (state) {
            case 0:
                loadGoodsImages();
                onButtonPressed(15);
                fishBoxList = new CatInfoPanel(this, 100, 1, 1);
                fishBoxList.setPosition(26, 120);
                fishBoxList.setSize(520, 214);
                fishBoxList.setGrid(3, 1);
                fishBoxList.setStyle(1);
                fishBoxList.setPadding(12, 12);
                fishBoxList.setScrollMode(0);
                // The list is filled from the last entry to the first, so the highest index is
                // shown at the top. Each item stores its table index, because list position and
                // table index differ.
                for (int i = presentCount - 1; i >= 0; i--) {
                    int entryIdx = fishBoxList.addItem(-1, catLabels[presentHistory[i][0]]);
                    fishBoxList.setItemValue(entryIdx, 0, i);
                }
                fishBoxList.visible = true;
                fishBoxList.selectable = true;
                fishBoxList.build();
                fishBoxList.setPage(0);
                fishBoxList.setScrollOffset(60);
                fishBoxList.setIndicatorRect(150, 138, 216, 67);
                state = 1;
                break;
            case 1:
                break;
            case 2:
                if (fishBoxList != null) {
                    fishBoxList.handleInput(input);
                    int tapped = fishBoxList.getTapped(input);
                    if (tapped >= 0) {
                        // Collect one entry and rebuild the list
                        sound.playSe(9);
                        int entry = fishBoxList.getItemValue(tapped, 0);
                        // Column 2 is added to counters[5] and column 3 to counters[6].
                        counters[5] += presentHistory[entry][2];
                        counters[6] += presentHistory[entry][3];
                        removeEntry(entry);
                        // The list is rebuilt from the table after removal so each item's stored
                        // index matches the table again. When nothing is left, the list and the
                        // collect-all button are removed.
                        if (presentCount != 0) {
                            fishBoxList.clearItems();
                            for (int i = presentCount - 1; i >= 0; i--) {
                                int entryIdx = fishBoxList.addItem(-1, catLabels[presentHistory[i][0]]);
                                fishBoxList.setItemValue(entryIdx, 0, i);
                            }
                            fishBoxList.scrollBy(0);
                        } else {
                            fishBoxList.release();
                            fishBoxList = null;
                            spriteManager.disableButton(1);
                        }
                        saveData();
                    }
                }
                switch (pendingAction) {
                    case 0:
                        showPageMenu(4);
                        state = 10;
                        return;
                    case 1:
                        sound.playSe(0);
                        startFade(3, 4, 4);
                        spriteManager.removeGroup(5);
                        spriteManager.setCursor(0);
                        return;
                    case 16:
                        // Collect all entries at once
                        sound.playSe(9);
                        // Adds every entry's amounts, then empties the table by setting presentCount
                        // to 0.
                        for (int i = 0; i < presentCount; i++) {
                            counters[5] += presentHistory[i][2];
                            counters[6] += presentHistory[i][3];
                        }
                        presentCount = 0;
                        if (fishBoxList != null) {
                            fishBoxList.release();
                            fishBoxList = null;
                        }
                        spriteManager.disableButton(1);
                        saveData();
                        return;
                    default:
                        return;
                }
            case 10:
                if (handleTouch()) {
                    state = 1;
                }
                return;
            default:
                return;
        }
        spriteManager.clear();
        busyA = false;
        busyB = false;
        spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
        spriteManager.addButton(1, 263, 263, -1, null, 131, 790, 378, 71, 16, 0);
        // The collect-all button is disabled when there is nothing to collect.
        if (presentCount == 0) {
            spriteManager.disableButton(1);
        }
        state = 2;
    }

	private void drawPresentBox()
	{
		drawTiledBackground(264);
		canvas.drawImage(images[261], (canvas.width - canvas.offsetX - 28), (-canvas.offsetY + 28), 4);
		if(fishBoxList != null)
			fishBoxList.draw();
		drawButtons();
	}

	private void updateGoodsList()
	{
		switch(state)	
		{
			case 0:
				loadGoodsImages(1);
				onButtonPressed(3);
				// placingItem is set only when leaving to place an item. On return the list built
				// earlier is kept, so the page and scroll survive the round trip.
				if(!placingItem)
				{
					flagCount = 0;
					for(int item = 0; item < itemCount; item++)
					{
						int id = itemIds[item];
						// Item 95 never appears. Other non-collectable items are listed only while
						// ownedCounts for them is non-zero.
						if(!collectable[id] && ownedCounts[id] == 0 || id == 95)
							continue;
						listedGoodsIds[flagCount] = id;
						itemOwned[flagCount] = false;
						// Slots 0 and 7 are ignored when marking an item as placed.
						for(int slot = 0; slot < slotIds.length; slot++)
							if(slotIds[slot] == id && slot != 0 && slot != 7)
								itemOwned[flagCount] = true;
						// ids from 250 up are room styles; counters[14] holds the current one
						if(id >= 250 && counters[14] == id - 250)
							itemOwned[flagCount] = true;
						flagCount++;
					}
					scrollOffset = 0;
					goodsPageIndex = 0;
					selectedRow = -1;
					// Ceiling division into pages of four: 9 items give 3 pages, and 0 items give
					// 0 pages.
					goodsPageCount = (flagCount + 3) / 4;
					goodsList = new CatInfoPanel(this, goodsPageCount, 1, 1);
					goodsList.setPosition(-canvas.offsetX, -canvas.offsetY);
					goodsList.setSize(canvas.width, canvas.height);
					goodsList.setGrid(1, 1);
					goodsList.setStyle(0);
					goodsList.setPadding(0, 0);
					goodsList.setScrollMode(1);
					for(int page = 0; page < goodsPageCount; page++)
					{
						int a1 = goodsList.addItem(-1, "\u7F51\u98751");
						goodsList.setItemValue(a1, 0, page);
					}
					goodsList.visible = true;
					goodsList.friction = 0.8F;
					goodsList.snapSpeed = 32F;
					goodsList.snapFrames = 31;
					goodsList.scale = albumScale;
					goodsList.build();
					goodsList.setPage(goodsPageIndex);
					lastPage = 0;
					fadeAlpha = 1.0F;
				} else
				{
					placingItem = false;
				}
				state = 1;
			// Falls through on purpose, so the buttons are built on the same frame the list is
			// created.
			case 1:
				spriteManager.clear();
				busyA = false;
				busyB = false;
				spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
				spriteManager.addButton(1, 12, 12, -1, null, (10 - canvas.offsetX) + 21 - 13, 380, 90, 90, 10, 0);
				spriteManager.addButton(2, 13, 13, -1, null, ((canvas.width - canvas.offsetX) - 90) + 21 + 13, 380, 90, 90, 11, 0);
				for(int i = 0; i < 4; i++)
					spriteManager.addButton(i + 4, 1000, 1000, -1, null, goodsCardPositions[i][0], goodsCardPositions[i][1], 282, 290, 14, i);

				state = 2;
				updatePageArrows();
				if(isFlagSet(3))
				{
					spriteManager.disableButton(0);
					setAdvice(14);
					showHintArrow(3);
				}
				if(isFlagSet(4))
				{
					spriteManager.disableButton(0);
					setAdvice(16);
					showHintArrow(5);
				}
				break;
			case 2:
				updatePageArrows();

				int page = goodsPageIndex;
				goodsList.update(input, true);
				// Multiplies before dividing so integer math keeps precision.
				scrollOffset = goodsList.scrollX * canvas.width / canvas.height;
				goodsPageIndex = goodsList.getPage();
				if(goodsPageIndex != page)
				{
					selectedRow = -1;
					sound.playSe(2);
				}
				atEnd = false;
				// Card taps and arrow flicks only act while the list is at rest with scrollOffset
				// 0.
				if(scrollOffset == 0 && goodsList.velocity == 0.0F)
					atEnd = true;
				switch(pendingAction)
				{
				case 0:
					showPageMenu(5);
					state = 10;
					break;
				case 1:
					sound.playSe(0);
					startFade(3, 4, 4);
					spriteManager.removeGroup(5);
					spriteManager.setCursor(0);
					break;
				case 10:
					if(atEnd)
					{
						// A flick of about one page; the list's snap settles it onto the neighbour.
						goodsList.velocity = -290F;
						atEnd = false;
					}
					break;
				case 11:
					if(atEnd)
					{
						goodsList.velocity = 290F;
						atEnd = false;
					}
					break;
				}
				if(!atEnd)
					break;
				switch(pendingAction)
				{
				case 14:
					// The index check skips empty cells on the last page. The first tap selects a
					// card and a second tap on the same card acts on it.
					if(goodsPageIndex * 4 + spriteManager.getParam(0) < flagCount)
						if(selectedRow != spriteManager.getParam(0))
						{
							sound.playSe(2);
							selectedRow = spriteManager.getParam(0);
						} else
						{
							selectedItem = goodsPageIndex * 4 + selectedRow;
							// In tutorial flag 3 only item 4 may be chosen. Under flag 4 only item
							// 0 passes; anything else shows advice 16.
							if(!isFlagSet(3) || listedGoodsIds[selectedItem] == 4)
							{
								if(isFlagSet(4) && listedGoodsIds[selectedItem] != 0)
									setAdvice(16);
								else
								if(listedGoodsIds[selectedItem] >= 250)
								{
									// Choosing the room style already in use does nothing.
									if(counters[14] != listedGoodsIds[selectedItem] - 250)
									{
										setYesNo("\u8981\u6539\u53D8\u623F\u95F4\u7684\u6837\u5F0F\u5417\uFF1F%r\u203B\u6539\u53D8\u6837\u5F0F\u4E4B\u540E%r\u6240\u6709\u7684\u9053\u5177\u90FD\u4F1A\u56DE\u6536");
										state = 20;
									}
								} else
								if(itemOwned[selectedItem])
								{
									sound.playSe(6);
									setYesNo("\u5DF2\u5B8C\u6210%r\u3010" + itemNames[listedGoodsIds[selectedItem]] + "\u3011%r\u6536\u62FE\u8D77\u6765\u5417\uFF1F");
									state = 5;
								} else
								if(!collectable[listedGoodsIds[selectedItem]] || ownedCounts[listedGoodsIds[selectedItem]] != 0)
								{
									sound.playSe(0);
									selectedSlot = listedGoodsIds[selectedItem];
									startFade(12, 4, 4);
									placingItem = true;
								}
							} else
							{
								setAdvice(14);
							}
						}
					break;
				}
				break;
			default:
				return;
			case 5: // '\005'
				if(!confirmDialogOpen)
				{
					state = 2;
					// endChoice 0 means the player confirmed.
					if(endChoice == 0)
					{
						sound.playSe(4);
						// Every slot holding the item releases the cats tied to it through
						// catData[..][0], then the slot is emptied. A collectable item goes back
						// into stock.
						for(int type = 0; type < slotIds.length; type++)
							if(slotIds[type] == listedGoodsIds[selectedItem])
							{
								for(int slot = 0; slot < MAX_CATS; slot++)
									if(active[slot] && isOccupied(slot) && catData[slot][0] == type)
										harvestCat(slot, true);

								slotIds[type] = -1;
								slotActive[type] = false;
							}

						itemOwned[selectedItem] = false;
						if(collectable[listedGoodsIds[selectedItem]])
							ownedCounts[listedGoodsIds[selectedItem]]++;
					} else
					{
						sound.playSe(1);
					}
				}
				break;
			case 10: // '\n'
				if(handleTouch())
					state = 1;
				break;
			case 20: // '\024'
				if(!confirmDialogOpen)
				{
					state = 2;
					if(endChoice == 0)
					{
						sound.playSe(4);
						// A style change empties every slot and releases its cats. Afterwards only
						// the new style stays marked, and the result is saved at once.
						for(int slot = 0; slot < slotIds.length; slot++)
							if(slotIds[slot] >= 0)
							{
								for(int nekoId = 0; nekoId < MAX_CATS; nekoId++)
									if(active[nekoId] && isOccupied(nekoId) && catData[nekoId][0] == slot)
										harvestCat(nekoId, true);

								slotIds[slot] = -1;
								slotActive[slot] = false;
							}

						for(int i = 0; i < flagCount; i++)
							itemOwned[i] = false;

						itemOwned[selectedItem] = true;
						if(collectable[listedGoodsIds[selectedItem]])
							ownedCounts[listedGoodsIds[selectedItem]]++;
						counters[14] = listedGoodsIds[selectedItem] - 250;
						saveData();
					} else
					{
						sound.playSe(1);
					}
				}
				break;
	}	}

	/**
	 * Buttons 1 and 2 page back and forward and are hidden at either end. With zero pages both are
	 * hidden.
	 */
	private void updatePageArrows()
	{
		if(goodsPageIndex != 0)
		{
			spriteManager.enabled[1] = true;
			spriteManager.hidden[1] = false;
		} else
		{
			spriteManager.enabled[1] = false;
			spriteManager.hidden[1] = true;
		}
		if(goodsPageIndex < goodsPageCount - 1)
		{
			spriteManager.enabled[2] = true;
			spriteManager.hidden[2] = false;
		} else
		{
			spriteManager.enabled[2] = false;
			spriteManager.hidden[2] = true;
		}
	}

	private void drawGoodsList()
	{
		drawTiledBackground(41);
		canvas.drawImage(images[40], (canvas.width - canvas.offsetX - 28), (-canvas.offsetY + 28), 4);
		if(goodsList != null)
			goodsList.draw();
		// Rows -4 to 7 cover the previous, current and next page, so cards slide in while
		// scrolling. For y = -2 the slot is 2 and the x shift is one screen width left; for y = 5
		// the slot is 1 and the shift is one screen right.
		for(int y = -4; y < 8; y++)
		{
			int i = goodsPageIndex * 4 + y;
			if(i < 0 || i >= flagCount)
				continue;
			int item = listedGoodsIds[i];
			int x = goodsCardPositions[(y + 4) % 4][0] + (((y + 4) / 4 - 1) * canvas.width) - scrollOffset;
			// Skips cards wholly off screen; 300 is about a card's width.
			if((x > canvas.width - canvas.offsetX) || (x + 300 < 0))
				continue;
			int isOpacity = 0;
			// Greys out collectable items with none in stock and none placed. The tint is reset
			// after this card only.
			if(collectable[item] && ownedCounts[item] == 0 && !itemOwned[i])
			{
				isOpacity = 1;
				canvas.setTint(0.5F, 0.5F, 0.5F);
			}
			int cardY = goodsCardPositions[(y + 4) % 4][1];
			canvas.drawImage(images[42], x, cardY, 0);
			canvas.drawImage(itemImages[imageIndex[item]], x + 141 + 4, cardY + 145 + 10, 3);
			if(itemOwned[i])
				canvas.drawImage(images[39], x + 141 + 4, cardY + 145 + 10, 3);
			// Ids 95 to 99 carry no event-kind badge.
			if(item < 95 || item >= 100)
			{
				if(eventKinds[item] < 2)
					canvas.drawImage(images[eventKinds[item] != 0 ? 286 : 287], x + 21, cardY + 75, 0);
			}
			canvas.setFontSize(24);
			canvas.setColor(0, 0, 0);
			canvas.drawString(itemNames[item], x + 141, cardY + 30, 1);
			if(collectable[item])
				drawIconAt(ownedCounts[item], x + 190, cardY + 270);
			if(isOpacity != 0)
				canvas.resetTint();
		}
		canvas.drawImage(images[316], 26F, 716F, 0);
		if(selectedRow >= 0)
		{
			String aNavi[] = new String[3];
			String navi = descriptions[listedGoodsIds[goodsPageIndex * 4 + selectedRow]][1];
			Resources.splitLines(navi, aNavi);
			canvas.setFontSize(24);
			canvas.setColor(0, 0, 0);
			for(int i = 0; i < 3; i++)
				canvas.drawString(aNavi[i], 64F, i * 38 + 754, 0);

			// The highlight uses the unscrolled slot position, so it is shown only when the list
			// is at rest.
			if(scrollOffset == 0)
			{
				canvas.drawImage(images[274], goodsCardPositions[selectedRow][0] - 2, goodsCardPositions[selectedRow][1] - 2, 0);
				canvas.setAlpha(input.pingPong(tick, 16) * 16);
				canvas.drawImage(images[275], goodsCardPositions[selectedRow][0] - 2, goodsCardPositions[selectedRow][1] - 2, 0);
				canvas.setAlpha(255);
			}
		}
		drawHeader(goodsPageIndex + 1, goodsPageCount);
		spriteManager.draw(0);
	}

	private void updateDecorate()
	{
		switch(state)
		{
			case 0:
			case 1:
				clearHint();
				releaseGoodsImages(false);
				releaseImageGroup(3);
				onButtonPressed(4);
				onButtonPressed(17);
				spriteManager.clear();
				busyA = false;
				busyB = false;
				spriteManager.addButton(0, 226, 226, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 1, 0);
				for(int i = 0; i < layoutTable[counters[14]].length; i++)
				{
					int state3 = layoutTable[counters[14]][i];
					// Slot indices 7 and up need flag 20, and a counts2 value of -1 marks a slot
					// unusable in this room. Whether a slot takes the item depends on the item's
					// eventKinds value.
					if(!isFlagSet(20) && state3 >= 7 || counts2[counters[14]][state3] == -1)
						continue;
					int bit = eventKinds[selectedSlot];
					switch(counts2[counters[14]][state3])
					{
					case 0:
						if(bit == 0)
							addPolygonButton(i + 1, 0, roomSpotPositions[counters[14]][state3][2], roomSpotPositions[counters[14]][state3][3], 15, state3);
						break;
					case 1:
						if(bit == 0)
							addPolygonButton(i + 1, 0, roomSpotPositions[counters[14]][state3][2], roomSpotPositions[counters[14]][state3][3], 15, state3);
						break;
					case 2:
						if(bit == 1)
							addPolygonButton(i + 1, 1, roomSpotPositions[counters[14]][state3][2], roomSpotPositions[counters[14]][state3][3], 15, state3);
						break;
					case 3:
						if(bit == 3)
							addPolygonButton(i + 1, 0, roomSpotPositions[counters[14]][state3][2], roomSpotPositions[counters[14]][state3][3], 15, state3);
						break;
					}
				}
				if(isFlagSet(3))
				{
					spriteManager.disableButton(0);
					setAdvice(15);
					showHintArrow(4);
				}
				if(isFlagSet(4))
					spriteManager.disableButton(0);

				// Guide 6 is shown once, until flag 10 is set.
				if(!hintArrowShown && !isFlagSet(10))
					showHintArrow(6);
				updateCursor();
				state = 2;
				break;
			case 2:
				// Relies on the roomSpotPositions and layoutTable rows for a room being the same length.
				for(int j = 0; j < roomSpotPositions[counters[14]].length; j++)
				{
					int state2 = layoutTable[counters[14]][j];
					if(!isFlagSet(20) && state2 >= 7 || counts2[counters[14]][state2] == -1)
						continue;
					// Keeps slot buttons aligned with the furniture, which is drawn at x = -80 -
					// scrollX.
					spriteManager.setOffset(j + 1, -80 - scrollX, 0);
				}

				switch(pendingAction)
				{
				case 1:
					sound.playSe(1);
					startFade(8, 4, 4);
					break;
				case 15:
					sound.playSe(4);
					setSlot(spriteManager.getParam(0), selectedSlot);
					// Recomputes placed marks with the same slot 0 and 7 exclusion used when the
					// list is built.
					// The room style in use is marked as well, as it is there.
					for(int k = 0; k < flagCount; k++)
					{
						itemOwned[k] = false;
						for(int l = 0; l < slotIds.length; l++)
							if(l != 0 && l != 7 && slotIds[l] == listedGoodsIds[k])
								itemOwned[k] = true;
						if(listedGoodsIds[k] >= 250 && counters[14] == listedGoodsIds[k] - 250)
							itemOwned[k] = true;
					}
					state = 5;
					stateTimer = 0;
					break;
				}
				updateCursor();
				break;
			case 5:
				// Waits 21 frames after placing before moving on. The tutorial steps from flag 3
				// to 4; finishing flag 4 sets flags 10 and 5 and stays in state 6 without a fade.
				if(stateTimer > 20)
				{
					if(isFlagSet(3))
					{
						setFlag(4);
						clearFlag(3);
					} else
					if(isFlagSet(4))
					{
						setFlag(10);
						clearFlag(4);
						setFlag(5);
						state = 6;
						setAdvice(17);
						saveData();
						clearHint();
						break;
					}
					saveData();
					startFade(8, 4, 4);
				} else
				{
					stateTimer++;
				}
				break;
		}
	}

	private void drawFurniture()
	{
		int x = -80 - scrollX;
		// The room is anchored 1138 px above the screen bottom.
		int y = canvas.height - canvas.offsetY - 1138;

		// The background is a 3 by 4 grid of tiles on a 510 px pitch. In high-res mode each tile
		// is drawn at double size.
		if(highRes)
		{
			for(int i = 0; i < 3; i++)
			{
				for(int j = 0; j < 4; j++)
				{
					canvas.drawImageScaled(images[backgroundParts[i * 4 + j]], j * 510 + x, i * 510 + y, images[backgroundParts[i * 4 + j]].width * 2, images[backgroundParts[i * 4 + j]].height * 2, 0);
				}
			}
		} else
		{
			for(int i = 0; i < 3; i++)
			{
				for(int j = 0; j < 4; j++)
				{
					canvas.drawImage(images[backgroundParts[i * 4 + j]], j * 510 + x, i * 510 + y, 0);
				}
			}
		}
		for(int i = 0; i < layoutTable[counters[14]].length; i++)
		{
			int k = layoutTable[counters[14]][i];
			if(!isFlagSet(20) && k >= 7)
				continue;
			if(slotIds[k] >= 0)
			{
				// Slots whose animation is not loaded are skipped.
				if(goodsSprites[animGroups[slotIds[k]]] == null)
					continue;
				// Layer 0 is drawn before layer 1 for each slot so the parts stack in that order.
				goodsSprites[animGroups[slotIds[k]]].setMotion(0);
				goodsSprites[animGroups[slotIds[k]]].draw(canvas, roomSpotPositions[counters[14]][k][0] + x, roomSpotPositions[counters[14]][k][1], 0, 0);
				goodsSprites[animGroups[slotIds[k]]].setMotion(1);
				goodsSprites[animGroups[slotIds[k]]].draw(canvas, roomSpotPositions[counters[14]][k][0] + x, roomSpotPositions[counters[14]][k][1], 0, 0);
			}
			// fixedPositions[room][2] is the layout index after which images[55] is drawn, so it
			// sorts between the furniture.
			if(fixedPositions[counters[14]][2] == i && images[55] != null)
				if(highRes)
				{
					canvas.drawImageScaled(images[55], fixedPositions[counters[14]][0] + x + 2, (fixedPositions[counters[14]][1] + y) + 2, images[55].width * 2, images[55].height * 2, 0);
				} else
				{
					canvas.drawImage(images[55], fixedPositions[counters[14]][0] + x, fixedPositions[counters[14]][1] + y, 0);
				}
		}

		for(int i = 0; i < layoutTable[counters[14]].length; i++)
		{
			int l = layoutTable[counters[14]][i];
			if(!isFlagSet(20) && l >= 7 || counts2[counters[14]][l] == -1)
				continue;
			int j = eventKinds[selectedSlot];
			switch(counts2[counters[14]][l])
			{
			case 0: // '\0'
				if(j == 0)
					drawMarker(l, 0, x);
				else
					drawMarker(l, 1, x);
				break;
			case 1: // '\001'
				if(j == 0)
					drawMarker(l, 0, x);
				else
				if(j == 3)
					drawMarker(l, 1, x);
				break;
			case 2: // '\002'
				if(j == 1)
					drawMarker(l, 2, x);
				break;
			case 3: // '\003'
				if(j == 3)
					drawMarker(l, 0, x);
				break;
			}
		}
	}

	private void updateHelp()
	{
		switch(state)
		{
			case 0:
				onButtonPressed(2);
				onButtonPressed(16);
				spriteManager.clear();
				// Buttons are added by state 1 on the next frame.
				state = 1;
				busyA = false;
				busyB = false;
				for(int index = 0; index < 10; index++)
					expanded[index] = false;

				listView = new Viewport(input, gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3], gaugeRect[2], 1500, 0.95F);
				rebuildGrid();
				break;
			case 1:
				busyA = false;
				busyB = false;
				spriteManager.clear();
				spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
				state = 2;
				break;
			case 2:
				listView.update();
				handleHelpTap();
				switch(pendingAction)
				{
					case 0:
						showPageMenu(8);
						state = 10;
						break;

					case 1:
						sound.playSe(0);
						startFade(3, 4, 4);
						spriteManager.removeGroup(5);
						spriteManager.setCursor(0);
						break;
				}
				break;

			case 10:
				if(handleTouch())
					state = 1;
				break;

			default:
				break;
		}
	}

	private void drawHelp()
	{
		drawTiledBackground(200);
		canvas.drawImage(images[198], (canvas.width - canvas.offsetX - 28), (-canvas.offsetY + 28), 4);
		drawGrid();
	}

	private void handleHelpTap()
	{
		for(int index = 0; index < MAX_LETTERS; index++)
		{
			// Only rows of kind 10, the category headers added by rebuildGrid, can be tapped.
			if(cardSizes[index][0] != 10)
				continue;
			if(input.isTappedIn(gaugeRect[0] + 20, (int)((gaugeRect[1] + cardSizes[index][2]) - listView.scrollY), images[indexMap[cardSizes[index][1]]].width + 20, 104))
			{
				// Taps must fall inside the same vertical band drawGrid clips to, so headers
				// scrolled out of view cannot toggle.
				if(input.y[input.pointer] >= gaugeRect[1] + 13 && input.y[input.pointer] <= (gaugeRect[1] + 13) + (gaugeRect[3] - 28))
				{
					// Toggling a header rebuilds the whole row list, which changes the content
					// height.
					expanded[cardSizes[index][1]] = expanded[cardSizes[index][1]] ^ true;
					if(expanded[cardSizes[index][1]])
						sound.playSe(0);
					else
						sound.playSe(1);

					rebuildGrid();
				}
			}
		}
	}

	private void drawGrid()
	{
		drawTiledBackground(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3]);
		canvas.setClip(gaugeRect[0], gaugeRect[1] + 13, gaugeRect[2], gaugeRect[3] - 28);
		for(int index = 0; index < MAX_LETTERS; index++)
			drawItem(cardSizes[index][0], cardSizes[index][1], gaugeRect[0], (gaugeRect[1] + cardSizes[index][2]) - listView.scrollY, gaugeRect[2]);

		canvas.resetClip();
		CatInfoPanel.drawFrame(this, listView.barX + 20, listView.barY, listView.barLength, listView.thumbPos, listView.thumbSize);
	}

	private void rebuildGrid()
	{
		drawY = 30;
		clearSlots();
		for(int index = 0; index < 10; index++)
		{
			addEffect(10, index, 110);
			if(expanded[index])
			{
				// Each optionIds row must end with a negative value, or this loop runs off the
				// array.
				for(int subIndex = 0; optionIds[index][subIndex] >= 0; subIndex++)
				{
					int height = optionHeights[index][subIndex];
					// Option kind 1 sizes its row from its image plus 8 px.
					if(optionIds[index][subIndex] == 1)
						height = images[imageIndices[index][subIndex]].height + 8;

					// Packs the category into the high 16 bits, so subIndex must stay below 65536.
					addEffect(optionIds[index][subIndex] + 1, index << 16 | subIndex, height);
				}
			}
		}
		// Adds 20 px of bottom padding before drawY becomes the scroll content height.
		drawY += 20;
		listView.setBounds(gaugeRect[0], gaugeRect[1], gaugeRect[2], gaugeRect[3], gaugeRect[2], drawY);
		listView.setBarBounds(gaugeRect[4], gaugeRect[1], 60, gaugeRect[3]);
	}

	/**
	 * Only column 0 is cleared, because addEffect treats 0 there as a free row.
	 */
	private void clearSlots() {
		for (int i = 0; i < MAX_LETTERS; i++) {
			cardSizes[i][0] = 0;
		}
	}

	private void updateMementos() {
		switch (state) {
		case 0:
			onButtonPressed(5);
			input.openArchive(0, "img_takara");
			for (int i = 0; i < 45; i++) {
				if (cachedImages[i] == null) {
					cachedImages[i] = input.loadTexture(0, i);
				}
			}
			input.closeArchive(0);
			spriteManager.clear();
			state = 1;
			// The scroller is created only once. Its bar area is reset on every entry.
			for (int i = 0; i < slotCount; i++) {
				menuVisible[i] = false;
			}
			this.busyA = false;
			this.busyB = false;
			if (scroller == null) {
				scroller = new Viewport(input, layoutRect[0], layoutRect[1],
						layoutRect[2], layoutRect[3], layoutRect[2], 1489, 0.95f);
			}
			scroller.setBarBounds(layoutRect[4], layoutRect[1], 60, layoutRect[3]);
			selectedIndex = -1;
			break;

		case 1:
			this.busyA = false;
			this.busyB = false;
			spriteManager.clear();
			spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.offsetX,
					10 - canvas.offsetY, 122, 128, 0, 0);
			state = 2;
			break;

		case 2:
			scroller.update();
			// Highlights are rebuilt every frame. A tap selects only the first unlocked cell hit,
			// while a press highlights every cell under it.
			for (int i = 0; i < slotCount; i++) {
				menuVisible[i] = false;
			}
			selectedIndex = -1;

			if (input.isTapped()) {
				for (int i = 0; i < slotCount; i++) {
					if (isFlagSet(100 + itemIds3[i])) {
						if (input.isTappedIn(layoutRect[0] + 20 + i % 4 * 132,
								layoutRect[1] + 24 + i / 4 * 120
										- (int) scroller.scrollY, 126, 112)) {
							menuVisible[i] = true;
							selectedIndex = i;
							sound.playSe(0);
							break;
						}
					}
				}
			}
			if (input.isTouching()) {
				for (int i = 0; i < slotCount; i++) {
					if (isFlagSet(100 + itemIds3[i])) {
						if (input.isHeldIn(layoutRect[0] + 20 + i % 4 * 132,
								layoutRect[1] + 24 + i / 4 * 120
										- (int) scroller.scrollY, 126, 112)) {
							menuVisible[i] = true;
						}
					}
				}
			}

			if (selectedIndex >= 0) {
				fader.fadeTo(2, 168, 64);
				spriteManager.clear();
				spriteManager.addButton(0, 226, 226, -1, null, 10 - canvas.offsetX,
						10 - canvas.offsetY, 122, 128, 1, 0);
				state = 5;
				break;
			}

			switch (this.pendingAction) {
			case 0:
				showPageMenu(35);
				state = 10;
				break;
			case 1:
				sound.playSe(0);
				startFade(3, 4, 4);
				spriteManager.removeGroup(5);
				spriteManager.setCursor(0);
				break;
			}
			break;

		// The detail view returns to state 1, which rebuilds the header sprite.
		case 5:
			for (int i = 0; i < slotCount; i++) {
				menuVisible[i] = false;
			}
			switch (pendingAction) {
			case 1:
				sound.playSe(1);
				fader.fadeTo(2, 0, 64);
				state = 1;
				break;
			}
			break;

		case 10:
			if (handleTouch()) {
				state = 1;
			}
			break;
		}
	}

	private void drawMementos() {
		drawTiledBackground(294);
		canvas.drawImage(this.images[293], canvas.width - canvas.offsetX - 28,
				-canvas.offsetY + 28, 4);
		canvas.setClip(layoutRect[0], layoutRect[1], layoutRect[2], layoutRect[3]);
		int y = layoutRect[1] - (int) scroller.scrollY;
		// Strip 0 advances 40 of its 41 px and middle strips advance 99 of their 104 px, so the
		// strips overlap. Strip 15 is the bottom cap.
		for (int i = 0; i < 16; i++) {
			if (i == 0) {
				canvas.drawRegion(this.images[292], 0, 0, 561, 41, 9.0f, y, 0);
				y += 40;
			} else if (i == 15) {
				canvas.drawRegion(this.images[292], 0, 144, 561, 48, 9.0f, y, 0);
			} else {
				canvas.drawRegion(this.images[292], 0, 40, 561, 104, 9.0f, y, 0);
				y += 99;
			}
		}
		// Pads the grid to whole rows of 4. For example, 10 slots draw 12 cells, and the last 2
		// use the empty-cell image.
		for (int i = 0; i < (slotCount + 3) / 4 * 4; i++) {
			int x = layoutRect[0] + 20 + i % 4 * 132;
			y = layoutRect[1] + 24 + i / 4 * 120 - (int) scroller.scrollY;
			if (i >= slotCount) {
				canvas.drawImage(this.images[290], x, y, 0);
			} else {
				if (menuVisible[i]) {
					canvas.setTint(0.8f, 0.8f, 0.95f);
				}
				if (isFlagSet(100 + itemIds3[i])) {
					canvas.drawImage(this.images[289], x, y, 0);
					int id = menuIds[i];
					int cx = cachedImages[id].width / 2;
					// 63 and 56 are half of the 126 × 112 cell.
					int cy = cachedImages[id].height / 2;
					// half-size icon centred in the cell
					canvas.drawImageScaled(cachedImages[id], x + 63
							- cachedImages[id].width / 4, y + 56
							- cachedImages[id].height / 4, cx, cy, 0);
				} else {
					canvas.drawImage(this.images[291], x, y, 0);
				}
				if (menuVisible[i]) {
					canvas.resetTint();
				}
			}
		}
		canvas.resetClip();
		CatInfoPanel.drawFrame(this, this.scroller.barX + 20, this.scroller.barY,
				this.scroller.barLength, this.scroller.thumbPos, this.scroller.thumbSize);
		fader.draw(2);
		if (state == 5) {
			drawGoodsInfo(selectedIndex);
			canvas.drawImage(this.catImages[imageIds[indexRef[itemIds3[selectedIndex]]]],
					420f, 200f, 3);
			drawMessageLines(selectedIndex);
		}
	}

	private boolean hasMatchingSlot(int catIndex, int index) {
		for (int i = 0; i < MAX_CATS; i++) {
			if (active[i]) {
				if (isOccupied(i) && catData[i][0] == catIndex
						&& catData[i][1] == index) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean markMatches(int catIndex, boolean mark) {
		boolean found = false;
		for (int j = 0; j < MAX_CATS; j++) {
			if (!this.active[j]) {
				continue;
			}
			if (isOccupied(j) && catData[j][0] == catIndex) {
				found = true;
				if (mark) {
					loadSprite(j, catIndex);
					this.catSeenFlags[j] = this.catSeenFlags[j] | 1;
				}
			}
		}
		return found;
	}

	private void loadSprite(int index, int slotIndex) {
		// The previous sprite is released before it is replaced, so only one texture set is held
		// per cat.
		if (catPoseSprites[index] != null) {
			catPoseSprites[index].release();
			catPoseSprites[index] = null;
		}
		catPoseSprites[index] = new NekoSprite(
				input);
		short goodsId = catData[index][4];
		short graphicId = catData[index][5];
		// Indices from 100 up are special cats, loaded by frameIds from their own archives. The
		// others use the goodsFrames triple: [0] is the animation and, through fieldX, the
		// texture; [1] is the motion; [2] is a goods animation, applied when nonzero.
		if (index >= SPECIAL_CATS_OFF) {
			input.openArchive(0, "img_neko_special");
			catPoseSprites[index].setTexture(input.loadTexture(0,
					frameIds[index]));
			input.closeArchive(0);
			input.openArchive(0, "anm_neko_special");
			catPoseSprites[index].setAnimation(input.loadAnimation(0,
					frameIds[index]), 0);
			input.closeArchive(0);
			// Cat 108 takes over the slot only outside slot 0. The cats listed below always take
			// it over.
			if (index == 108 && slotIndex != 0) {
				catPoseSprites[index].setMotion(1);
				slotActive[slotIndex] = true;
			} else {
				catPoseSprites[index].setMotion(0);
			}
			switch (index) {
			case 100:
			case 101:
			case 103:
			case 107:
			case 112:
				slotActive[slotIndex] = true;
				break;
			case 109:
				if (slotIds[slotIndex] == 65) {
					catPoseSprites[index].setMotion(1);
				}
				break;
			case 111:
				if (slotIds[slotIndex] == 102) {
					catPoseSprites[index].setMotion(1);
				}
				break;
			}
		} else {
			if (goodsFrames[goodsId][graphicId][2] != 0) {
				setGoodsAnimation(slotIds[slotIndex], false,
						goodsFrames[goodsId][graphicId][2]);
			}
			this.input.openArchive(0, nekoNames[index]);
			catPoseSprites[index]
					.setTexture(this.input.loadTexture(0,
							fieldX[goodsFrames[goodsId][graphicId][0]]));
			input.closeArchive(0);
			input.openArchive(0, "anm_neko");
			catPoseSprites[index]
					.setAnimation(input.loadAnimation(0,
							goodsFrames[goodsId][graphicId][0]), 0);
			input.closeArchive(0);
			catPoseSprites[index]
					.setMotion(goodsFrames[goodsId][graphicId][1]);
		}
	}

	private void drawIconAt(int iconId, int x, int y) {
		drawIcon(11, x - 60, y, 0);
		drawNumber(iconId, x, y, 0);
	}

	private void loadTiles(int index, boolean load) {
		if (load) {
			albumBits[index][0] = 0;
			albumBits[index][1] = 0;
		}
		// Bit i of a tile lives in albumBits[index][i / 32] at bit i % 32. For example, tile 40 is
		// word 1, bit 8. With load set, every texture is released first and the bits are rebuilt
		// from scratch.
		for (int i = 0; i < 64; i++) {
			if (load) {
				if (albumPhotos[i] != null) {
					input.releaseTexture(albumPhotos[i]);
					albumPhotos[i] = null;
				}
			}
			// keep only the current page and its neighbours loaded
			if (i / 6 >= albumPageIndex - 1 && i / 6 <= albumPageIndex + 1) {
				if (albumPhotos[i] == null) {
					byte[] data = readImageBytes(buildImageKey(index, i));
					// A tile with no stored image is skipped and gets no bit.
					if (data == null) {
						continue;
					}
					albumPhotos[i] = input.createTexture(data, 0, data.length);
				}
				if (load) {
					albumBits[index][i / 32] |= 1 << i % 32;
				}
			} else if (!load) {
				if (albumPhotos[i] != null) {
					input.releaseTexture(albumPhotos[i]);
					albumPhotos[i] = null;
				}
			} else if (readImageBytes(buildImageKey(index, i)) != null) {
				albumBits[index][i / 32] |= 1 << i % 32;
			}
		}
		if (load) {
			saveData();
		}
	}

	/**
	 * getPackageInfo throws when the package is not installed. Any exception is treated as "not
	 * installed". Flag 1 is GET_ACTIVITIES.
	 */
	private boolean isPackageInstalled(String pkgName) {
		boolean installed = true;
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getPackageInfo(pkgName, 1);
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Returns the neighbour of value in the 6-entry ring. Adding 6 keeps the index non-negative
	 * for direction -1: with i = 0 it gives (0 - 1 + 6) % 6 = 5. If value is absent, i ends at 6
	 * and the result is ring[direction mod 6].
	 */
	private int nextInRing(int value, int direction) {
		int i = 0;
		while (i < 6 && ring[i] != value) {
			i++;
		}
		int idx = ((i + direction + 6) % 6);
		return ring[idx];
	}

	private void drawMarker(int tileIndex, int which, int xOffset) {
		// Values 0, 1 and 2 map to images 271, 273 and 272. Any other value draws nothing.
		switch (which) {
		case 0:
			canvas.drawImage(images[271],
					roomSpotPositions[counters[14]][tileIndex][2] + xOffset,
					roomSpotPositions[counters[14]][tileIndex][3], 3);
			break;
		case 1:
			canvas.drawImage(images[273],
					roomSpotPositions[counters[14]][tileIndex][2] + xOffset,
					roomSpotPositions[counters[14]][tileIndex][3], 3);
			break;
		case 2:
			canvas.drawImage(images[272],
					roomSpotPositions[counters[14]][tileIndex][2] + xOffset,
					roomSpotPositions[counters[14]][tileIndex][3], 3);
			break;
		}
	}

	/**
	 * Returns false without an active connection. pendingUrl is stored before the task is posted,
	 * because the task runs later on the handler.
	 */
	private boolean startDailyRequest(String url) {
		NetworkInfo net = activity.connectivityManager.getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			return false;
		}
		this.pendingUrl = url;
		clearCallbacks();
		this.dailyRequest = null;
		activity.closeHandler.post(activity.pendingTask = new NetTaskA(this));
		return true;
	}

	/**
	 * Converts the wall-clock time since timestamps[0] into 5-minute steps and runs each step. It
	 * returns the number of steps run, which is 0 when no time has accumulated. It saves in both
	 * branches.
	 */
	private int advanceTime(boolean force) {
		int totalMinutes = 0;
		this.timeStamp += System.currentTimeMillis() - this.timestamps[0];
		// For example, 17 minutes elapsed is 1,020,000 ms, which gives 1020 / 300 = 3 steps. The
		// leftover 2 minutes is kept by the modulo below and counts towards the next call.
		if (this.timeStamp > 0) {
			// one step per five minutes elapsed
			totalMinutes = (int) (this.timeStamp / 1000) / 300;
			int hand = countHitIcons();
			if (!this.debugTouchSkip) {
				hand = 0;
			}
			// These overrides replace the measured count. 288 steps is one full day (288 × 5 =
			// 1440 minutes), 6 steps is 30 minutes, and debugStopTime alone runs nothing. hand only counts
			// while debugTouchSkip is set.
			if (this.debugSkipDay || hand == 2) {
				totalMinutes = 288;
			} else if (this.debugSkip30Min || hand == 1) {
				totalMinutes = 6;
			} else if (this.debugStopTime) {
				totalMinutes = 0;
			}
			this.timeStamp %= 300000;
			// Flag 5 or force runs exactly one step, overriding everything above.
			if (isFlagSet(5) || force) {
				totalMinutes = 1;
			}
			addRecentName("" + (totalMinutes * 5) + "分钟过去了");
			// At most 576 steps, which is two days, are simulated in one call. The message above
			// is built from the count before this cap.
			if (totalMinutes > 576) {
				totalMinutes = 576;
			}
			// Each step runs the group of slots 8 to 13 at level getProgressLevel(1) and the group
			// of slots 0 to 6 at level getProgressLevel(0). A negative level skips that group.
			// counters[11] and counters[9] only advance when not forced.
			for (int i = 0; i < totalMinutes; i++) {
				updateTimers();
				int level = getProgressLevel(1);
				if (level >= 0) {
					for (int slot = 8; slot <= 13; slot++) {
						applyDrops(slot, level);
					}
					if (level >= 0 && !force) {
						this.counters[11]++;
					}
				}
				int level2 = getProgressLevel(0);
				if (level2 >= 0) {
					for (int slot = 0; slot <= 6; slot++) {
						applyDrops(slot, level2);
					}
					if (level2 >= 0 && !force) {
						this.counters[9]++;
					}
				}
			}
			saveData();
			return totalMinutes;
		}
		saveData();
		return totalMinutes;
	}

	private void drawSpriteSet(int offset, int index) {
		for (int j = 0; j < this.idleTimes[slotIds[offset]]; j++) {
			for (int i = 0; i < MAX_CATS; i++) {
				if (!isOccupied(i)) {
					continue;
				}
				if (this.catData[i][0] == offset && this.catData[i][1] == j
						&& catPoseSprites[i] != null) {
					if (((this.tick + (offset * 8 + offset % 8)) & 1) == 0 && !this.capturingPhoto) {
						catPoseSprites[i].update();
					}
					catPoseSprites[i].setFrame((this.tick + (offset * 8 + offset % 8)) / 2);
					if (this.goodsSprites[animGroups[slotIds[offset]]] != null) {
						Rect rect = this.goodsSprites[animGroups[slotIds[offset]]].getPartRect(
								this.catData[i][1] + 4, 0, 0);
						if (rect == null) {
							rect = this.goodsSprites[animGroups[slotIds[offset]]].getPartRect(
									this.catData[i][1] + 4, 0, 0);
						}
						if (rect == null) {
							continue;
						}
						catPoseSprites[i].draw(canvas, roomSpotPositions[counters[14]][offset][0]
								+ rect.left,
								roomSpotPositions[counters[14]][offset][1] + rect.top,
								index, 0);
					}
				}
			}
		}
	}

	/**
	 * Uses the first row whose column 0 is 0. A slot of 0 would leave the row looking free. When
	 * all 200 rows are in use, the effect is dropped. Each effect shifts drawY by offset, so
	 * successive effects stack.
	 */
	private void addEffect(int slot, int type, int offset) {
		for (int i = 0; i < MAX_LETTERS; i++) {
			if (cardSizes[i][0] == 0) {
				cardSizes[i][0] = slot;
				cardSizes[i][1] = type;
				cardSizes[i][2] = drawY;
				drawY += offset;
				break;
			}
		}
	}

	private boolean startFormRequest(String payload) {
		NetworkInfo net = activity.connectivityManager.getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			return false;
		}
		this.pendingPayload = payload;
		clearCallbacks();
		this.formRequest = null;
		activity.closeHandler.post(activity.pendingTask = new NetTaskB(this));
		return true;
	}

	private Texture loadImage(String key) {
		byte[] data = readImageBytes(key);
		if (data == null) {
			return null;
		}
		return input.createTexture(data, 0, data.length);
	}

	private void drawHeader(int posX, int posY) {
		canvas.drawImage(this.images[314],
				canvas.width - canvas.offsetX - 18,
				canvas.height - canvas.offsetY - 8, 12);
		// Offsets from the right edge are 224 px for the first number, 188 px for the icon, and
		// 146 px for the second number.
		drawNumber(
				posX,
				canvas.width - canvas.offsetX - 28 - 118 - 86 + 8,
				canvas.height - canvas.offsetY - 8, 0);
		drawIcon(10, canvas.width - canvas.offsetX - 28 - 118 - 50
				+ 8, canvas.height - canvas.offsetY - 8, 0);
		drawNumber(posY,
				canvas.width - canvas.offsetX - 28 - 118, canvas.height - canvas.offsetY
						- 8, 0);
	}

	private void drawBackground(boolean hint) {
		// The translation must be undone at the end of the method with the same value, or every
		// later draw is shifted.
		if (idleTimer != 0) {
			canvas.translate(idleTimer, 0);
		}
		int startX = -80 - scrollX;
		int startY = canvas.height - canvas.offsetY - 1138;
		if (this.highRes) {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					canvas.drawImageScaled(this.images[backgroundParts[i * 4 + j]], j * 510
							+ startX, i * 510 + startY, images[backgroundParts[i * 4
							+ j]].width * 2, images[backgroundParts[i * 4 + j]].height * 2,
							0);
				}
			}
		} else {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					canvas.drawImage(this.images[backgroundParts[i * 4 + j]], j * 510
							+ startX, i * 510 + startY, 0);
				}
			}
		}
		for (int i = 0; i < layoutTable[counters[14]].length; i++) {
			int index = layoutTable[counters[14]][i];
			boolean flag = slotHasCat[index];
			if (index == 0) {
				if (getProgressLevel(0) == -2) {
					flag = true;
				}
				if (isFlagSet(10)) {
					if (slotIds[0] < 0 && animating[0] && hint) {
						canvas.drawImage(
								this.images[30],
								roomSpotPositions[counters[14]][index][2]
										+ startX
										- 42,
								roomSpotPositions[counters[14]][index][3]
										+ this.input.pingPong(tick, 10)
										- 5, 8);
					}
				}
			} else if (index == 7) {
				if (getProgressLevel(1) == -2) {
					flag = true;
				}
				if (isFlagSet(10)) {
					if (slotIds[7] < 0 && animating[1]) {
						if (hint && isFlagSet(20)) {
							canvas.drawImage(
									this.images[30],
									roomSpotPositions[counters[14]][index][2]
											+ startX
											- 42,
									roomSpotPositions[counters[14]][index][3]
											+ this.input
													.pingPong(tick, 10)
											- 5, 8);
						}
					}
				}
			}
			if (slotIds[index] >= 0
					&& goodsSprites[animGroups[slotIds[index]]] != null) {
				NekoSprite sprite = goodsSprites[animGroups[slotIds[index]]];
				if (flag) {
					sprite.setMotion(2);
				} else {
					sprite.setMotion(0);
				}
				sprite.setFrame((tick + (index * 8 + index % 8)) / 2);
				// slotActive hides the goods sprite. loadSprite sets it for cats that replace the
				// goods graphic.
				if (!this.slotActive[index]) {
					sprite.draw(canvas,
							roomSpotPositions[counters[14]][index][0] + startX,
							roomSpotPositions[counters[14]][index][1], 0, 0);
				}
				// The slot sprite is drawn twice: the back layer (motion 0 or 2), then the cats
				// sitting on it, then the front layer (motion 1 or 3). This order puts the cats
				// between the two layers.
				if (flag) {
					drawSpriteSet(index, -startX);
					sprite.setMotion(3);
				} else {
					sprite.setMotion(1);
				}
				sprite.setFrame((tick + (index * 8 + index % 8)) / 2);
				if (!this.slotActive[index]) {
					sprite.draw(canvas,
							roomSpotPositions[counters[14]][index][0] + startX,
							roomSpotPositions[counters[14]][index][1], 0, 0);
				}
			}
			// Column 2 is the index in this draw order after which image 55 is drawn, so it layers
			// correctly among the slots.
			if (fixedPositions[counters[14]][2] == i) {
				if (this.images[55] != null) {
					if (this.highRes) {
						this.canvas.drawImageScaled(
								this.images[55],
								fixedPositions[counters[14]][0]
										+ startX
										+ 2,
								fixedPositions[counters[14]][1]
										+ startY
										+ 2,
								this.images[55].width * 2,
								this.images[55].height * 2, 0);
					} else
						this.canvas.drawImage(this.images[55],
								fixedPositions[counters[14]][0]
										+ startX,
								fixedPositions[counters[14]][1]
										+ startY,
								0);
				}
			}
		}
		if (idleTimer != 0) {
			canvas.translate(-idleTimer, 0);
		}
	}

	/**
	 * slotActive is cleared here because any cat reloaded into the slot sets it again. Placing
	 * goods restarts counters[9] for slot 0 and counters[11] for slot 7; these are the counters
	 * advanceTime increments.
	 */
	private void setSlot(int slot, int value) {
		releaseSlotAnimations(slot);
		this.slotActive[slot] = false;
		setGoodsAnimation(value, false, 0);
		this.slotIds[slot] = value;
		if (this.collectable[value]) {
			ownedCounts[value]--;
		}
		if (slot == 0) {
			this.counters[9] = 0;
		}
		if (slot == 7) {
			this.counters[11] = 0;
		}
		saveData();
	}

	/**
	 * A null name starts the editor empty. The limit of 8 matches the hint text. The waiting flags
	 * are set before the activity starts, so the result with request code 1 is expected.
	 */
	private void openNameInput(String name) {
		if (name == null) {
			name = "";
		}
		inputPending = true;
		intent = new Intent(activity, InputEditText.class);
		intent.putExtra("GETSTRING", name);
		intent.putExtra("GETTITLESTRING", "输入姓名");
		intent.putExtra("GETHINTSTRING", "8文字以内");
		intent.putExtra("GETSTEINGLIMIT", 8);
		activity.isWaiting = true;
		resumed = false;
		activity.startActivityForResult(intent, 1);
	}

	private void placeSprites(boolean imm) {
	        cardCount = 0;
	        hitCount = 0;
	        for (int slot = 0; slot < slotIds.length; ++slot) {
	            if (slotIds[slot] < 0) continue;
	            for (int pos = 0; pos < idleTimes[slotIds[slot]]; ++pos) {
	                for (int cat = 0; cat < MAX_CATS; ++cat) {
	                    // Only the first matching cat is taken (break below), so each slot
	                    // position gets at most one card. Cats whose animation is not loaded are
	                    // skipped.
	                    if (!isOccupied(cat) || catData[cat][0] != slot || catData[cat][1] != pos || goodsSprites[animGroups[slotIds[slot]]] == null) continue;
	                    Rect spRect = goodsSprites[animGroups[slotIds[slot]]].getPartRect(4 + catData[cat][1], 0, 0);
	                    // So is a cat whose goods animation has no part for its position.
	                    if (spRect == null) continue;
	                    // Card rect is 300 x 200, centred on the anchor plus the frame's left and
	                    // top, and raised by 20.
	                    spriteRects[cardCount][2] = 300.0f;
	                    spriteRects[cardCount][3] = spriteRects[cardCount][2] * 2.0f / 3.0f;
	                    spriteRects[cardCount][0] = roomSpotPositions[counters[14]][slot][0] + spRect.left - spriteRects[cardCount][2] / 2.0f;
	                    spriteRects[cardCount][1] = spRect.top + roomSpotPositions[counters[14]][slot][1] - spriteRects[cardCount][3] / 2.0f - 20.0f;
	                    easingIds[cardCount] = cat;
	                    // 80 x 80 tap button centred in the card: x = rect x + 150 - 40. Ids start
	                    // at 12, and setModeCamera removes only ids 12 to 27.
	                    spriteManager.addButton(12 + cardCount, 1000, 1000, -1, null, (int)spriteRects[cardCount][0] + (int)spriteRects[cardCount][2] / 2 - 40, (int)spriteRects[cardCount][1] + (int)spriteRects[cardCount][3] / 2 - 40, 40 + 40, 40 + 40, 10 + 11, cardCount);
	                    if (imm) {
	                        spriteManager.setLongPressFrames(12 + cardCount, 24);
	                    }
	                    ++cardCount;
	                    ++hitCount;
	                    break;
	                }
	            }
	        }
	    }
	private boolean getCheckAikotobaNiboshi() {
	        boolean bl;
	        // Codes of 100 and above are refused while aikotobaFlag is nonzero. Codes 1 to 99 work
	        // once each, tracked by flag 500 + code. Code 0 has no check.
	        if (this.aikotobaCode >= 100) {
	            if (this.aikotobaFlag != 0) {
	                bl = false;
	                return bl;
	            }
	        } else if (this.aikotobaCode != 0) {
	            if (this.isFlagSet(500 + this.aikotobaCode)) {
	                bl = false;
	                return bl;
	            }
	            // Set before the counters change so the saveData below stores the flag together
	            // with the reward.
	            this.setFlag(500 + this.aikotobaCode);
	        }
	        this.counters[5] = this.counters[5] + this.deltaSn;
	        this.counters[6] = this.counters[6] + this.deltaGn;
	        this.saveData();
	        bl = true;
	        return bl;
	    }

    private int getConResNextInt() {
        int n = 0;
        // Reads the field before the next comma. With no comma it returns 0 and leaves dataString
        // as is. A field that does not parse also returns 0 and is not consumed. Example:
        // "1,abc,5,hint," yields 1 and leaves "abc,5,hint,".
        int n2 = this.dataString.indexOf(",");
        if (n2 >= 0) {
            String tmp = this.dataString.substring(0, n2);
            try {
                n = Integer.parseInt(tmp);
            }
            catch (Exception e) {
                return n;
            }
            this.dataString = this.dataString.substring(n2 + 1);
        }
        return n;
    }

    private String getConResNextString() {
        String output = null;
        String tmp = this.dataString;
        // Returns null when no comma is left, so the last field must also end with a comma to be
        // read.
        int point = tmp.indexOf(",");
        if (point >= 0) {
            output = tmp.substring(0, point);
            this.dataString = tmp.substring(point + 1);
        }
        return output;
    }

    private void getTodayAikotoba() {
        this.aikotobaWord = "";
        // Fields are read in order: marker, word, value, hint. Only a leading 1 fills them.
        // Otherwise aikotobaWord stays empty, and value and hint keep their previous values.
        if (this.dataString != null && !this.dataString.equals("") && this.getConResNextInt() == 1) {
            this.aikotobaWord = this.getConResNextString();
            this.balloonType = this.getConResNextInt();
            this.aikotobaHint = this.getConResNextString();
        }
    }
    private int indexOfValue(int index, int n) {
        int value = -1;
        for (int i = 0;i < catImgIds[index].length;i++) {
            if (catImgIds[index][i] != n) continue;
            value = i;
            break;
        }
        return value;
    }
    private boolean deleteImageFile(String filename) {
        boolean ret = false;
        try {
            String dir = this.activity.getFileStreamPath("").getAbsolutePath() + "/";
            String pathName = dir + filename + ".png";
            File fl = new File(pathName);
            fl.delete();
            ret = true;
        } catch (Exception exception) {
        }
        return ret;
    }
    private String buildImageKey(int index, int n) {
        String str;
        if (n < 0) {
        	int slot = this.countSavedPhotos(index);
            // Adding 100000 gives the same digit count for every index below 900000. Index 5 with
            // n 3 yields "nk100005_3".
            str = "nk" + (index + 100000) + "_" + slot;
        } else {
            str = "nk" + (index + 100000) + "_" + n;
        }
        return str;
    }
	
    /**
	 * 画面を換える前にいらない画像を削除する
	 */
	private void releaseProcImages(int proc) {
		switch (proc) {
		case 3:
			// Slot group 4 stays loaded when nextProc is 11 (and in proc 11 when nextProc is 3).
			if( nextProc != 11 ){
				this.releaseImageGroup(4);
			}
			spriteManager.clear();
			break;
		case 4:
			this.releaseImageGroup(6);
			this.releaseImageGroup(14);
			
			for (int i=0; i < MAX_CATS; i++ ) {
	    	    if( this.active[i] && this.cellSprites[i] != null) {
	    	        input.releaseTexture(this.cellSprites[i]);
	    	        this.cellSprites[i] = null;
	    	    }
	    	}
			break;
		case 5:
			this.releaseImageGroup(14);
			break;
		case 6:
			this.releaseImageGroup(3);
			this.releaseGoodsImages(false);
			break;
		case 7:
			this.releaseImageGroup(15);
			this.releaseGoodsImages();
			break;
		case 8:
			this.releaseImageGroup(3);
			this.releaseImageGroup(4);
			this.releaseImageGroup(17);
			this.releaseGoodsImages(false);
			break;
		case 10:
			this.releaseImageGroup(2);
			this.releaseImageGroup(16);
			break;
		case 11:
			if( nextProc != 3 ){
				this.releaseImageGroup(4);
			}
			spriteManager.clear();
			break;
		case 12:
			this.releaseImageGroup(4);
			this.releaseImageGroup(17);
			this.releaseGoodsImages(false);
			break;
		case 13:
			this.releaseImageGroup(5);
			break;
		case 14:
			this.releaseImageGroup(13);
			break;
		case 15:
			this.releaseImageGroup(11);
			break;
		default:
			break;
		}
	}
	
    private boolean imageFileExists(String filename) {
        boolean ret = false;
        try {
            String dir = this.activity.getFileStreamPath("").getAbsolutePath() + "/";
            String pathName = dir + filename + ".png";
            File fl = new File(pathName);
            ret = fl.exists();
        } catch (Exception exception) {
        }
        return ret;
    }

	/**
	 * 食べ物の状態を返す
	 * @return -1	空、-2	使い切った
	 */
	private int getProgressLevel(int n) {
		int slotIndex = 0;
		if( n == 1 ){
			slotIndex += 7;
		}
		
		int level = -1;
		
		switch( slotIds[slotIndex] ){
		case 98:
			level = 1;
			break;
		case 1:
			level = 2;
			break;
		case 2:
			level = 3;
			break;
		case 96:
			level = 4;
			break;
		case 90:
			level = 5;
			break;
		case 0:
			level = 0;
			break;
		}
		
		// Capacity is gridSize[level] * 12, so with gridSize 5 the food is used up once the
		// counter reaches 60. Item ids outside the switch leave level at -1.
		if( level >=0 && counters[sizes[n]] >= (gridSize[level] * 12) ) {
			// 食料を使い切った
			level = -2;
		}
		return level;

	}
    private void addToMediaStore(String name) {
        // The media scanner enters the written file into MediaStore; an insert that names the
        // file by its path (_data) is refused for apps targeting Android 10 and later.
        android.media.MediaScannerConnection.scanFile(this.activity, new String[] { name }, new String[] { "image/png" }, null);
    }

	/**
	 * システムから画像を取り込む
	 */
	private boolean loadSysImage(int cat, int i) {
		
		int n;
		boolean ret = false;
		if( catNames[cat][i] != null ){
			
			n = catImgIds[cat][i];
			
			// Java uses only the low five bits of a shift count, so cat must be below 32 to get
			// its own bit. The bit is set even when the texture is already loaded.
			imageGroupBits[n] |= (1<<cat);
		    if (images[n] == null) {
		    	String tmp = "sysimg_" + catNames[cat][i];
		        images[n] = this.input.loadTexture(tmp);
		        ret = true;
		    } 
		}
		return ret;
	}
    private float getRemainingRatio(int n) {
        float ratio = 0f;
        int slotIndex = 0;
        if( n == 1 ){
        	slotIndex += 7;
        }
        			
        int level = -1;
        switch (this.slotIds[slotIndex]) {
            case 98: {
                level = 1;
            	break;
            }
            case 1: {
                level = 2;
            	break;
            }
            case 2: {
                level = 3;
            	break;
            }
            case 96: {
                level = 4;
            	break;
            }
            case 90: {
                level = 5;
            	break;
            }
            case 0: {
                level = 0;
            	break;
            }
        }
        if (level >= 0) {
            if (this.counters[sizes[n]] >= this.gridSize[level] * 12) {
                ratio = 0f;
            } else {
                // Share still left, e.g. capacity 60 with 15 used gives 0.75. Unknown item ids and
                // used-up food both give 0.
                ratio = (float)(this.gridSize[level] * 12 - this.counters[sizes[n]]) / (float)(this.gridSize[level] * 12);
            }
        }
        return ratio;
    }

    private boolean hasImageFile(String filename) {
        return this.imageFileExists(filename);
    }


    private void removeEntry(int n) {
        int n2 = n;
        // Rows n+1 to 99 move up by one and row 99 keeps its old contents, so presentHistory needs at
        // least 100 rows.
        while (n2 < 99) {
            int n3 = 0;
            while (n3 < 4) {
                this.presentHistory[n2][n3] = this.presentHistory[n2 + 1][n3];
                ++n3;
            }
            ++n2;
        }
        --this.presentCount;
    }

    private byte[] readImageBytes(String filename) {
    	FileInputStream fileStream = null;
        byte[] buffer = null;
        try {
            String dir = this.activity.getFileStreamPath("").getAbsolutePath() + "/";
            String pathName = filename + ".png";
            pathName = dir + pathName;
            fileStream = new FileInputStream(pathName);
            BufferedInputStream is = new BufferedInputStream(fileStream);
            int size = fileStream.available();
            // Buffer size comes from available(). An empty file returns null, as does any error.
            if (size > 0) {
                buffer = new byte[size];
                is.read(buffer);
                fileStream.close();
            }
        } catch (Exception exception) {
            Log.e("Error", "" + exception.toString());
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception exception) {
                }
            }
        }
        return buffer;
    }


    /**
	 * 検索条件にマッチする猫を探す
	 * @param n
	 * @return
	 */
	private int findSlotByCode(int n) {
	    int n2 = -1;
	    int cur = 0;
	    while (cur < MAX_CATS) {
	        if (this.active[cur] && this.isOccupied(cur) && this.catData[cur][4] == n) {
	            n2 = cur;
	            break;
	        }
	        ++cur;
	    }
	    return n2;
	}
    /**
     * 最新の更新アイテムをリスト管理しておく
     */
    private void addRecentName(String name) {
        // Stops recording after 100 names, so gaugeLabels needs at least 100 entries.
        if (this.delayTimer != 100) {
            this.gaugeLabels[this.delayTimer] = name;
            ++this.delayTimer;
        }
    }

	/**
	 * 背景のねこアニメを構築する
	 * @param index
	 */
	private void buildNekoSprite(int index) {
		if( bgSprite != null ){
			bgSprite.release();
			bgSprite = null;
		}
    	bgSprite = new NekoSprite(this.input);
    	// Indexes of 100 and above take both texture and animation from the special packs by
    	// frameIds[index]. The others use their own pack's texture 35 and the shared animation 44.
    	// Pack 0 is closed after each fetch, so only one pack is open at a time.
    	if( index >= 100){
        	input.openArchive(0, "img_neko_special");
    		bgSprite.setTexture(input.loadTexture(0, frameIds[index]));
    		input.closeArchive(0);
    		input.openArchive(0, "anm_neko_special");
    		bgSprite.setAnimation(input.loadAnimation(0, frameIds[index]), 0);
    		input.closeArchive(0);
        	bgSprite.setMotion(2);
    	}
    	else{
	    	input.openArchive(0, nekoNames[index]);
			bgSprite.setTexture(input.loadTexture(0, 35));
			input.closeArchive(0);
			
			int nAni = 44;
			input.openArchive(0, "anm_neko");
			bgSprite.setAnimation(input.loadAnimation(0, nAni), 0);
			input.closeArchive(0);
        	bgSprite.setMotion(0);
    	}
	}
	
	/**
	 * 画面下のメッセージ
	 * @param n
	 */
	private void showConfirmDialog(int n) {
	    String txt;
	    // Slot 0 or 7, depending on currentSlot. A different item asks to change. The same item
	    // asks to refill when it is item 0 or used up, and otherwise to make a new one. For item 0
	    // getProgressLevel is not called.
	    if (n != this.slotIds[this.currentSlot * 7]) {
	        txt = this.itemNames[n] + "%r确认变更吗？";
	    } else {
	        int level;
	        if (n == 0 || (level = this.getProgressLevel(this.currentSlot)) == -2) {
	            txt = this.itemNames[n] + "%r要补充吗？";
	        } else {
	            txt = this.itemNames[n] + "%r要做新的吗？";
	        }
	    }
	    this.showMessage(txt, 140);
	    this.adviceShown = true;
	    // Kept for when the answer to the message comes back.
	    this.catSlot = this.currentSlot * 7;
	    this.pendingCategory = n;
	}

	/**
	 * 指差しアイコンの表示フラグをセット
	 * @param n
	 */
	private void showHintArrow(int n) {
	    this.hintArrowShown = true;
	    this.hintArrowStep = n;
	}

	/**
	 * メニューの表示
	 * @param n
	 */
	private void showPageMenu(int n) {
	    this.sound.playSe(6);
	    this.spriteManager.removeButton(0);
	    this.spriteManager.setGroup(5);
	    this.spriteManager.addButton(10, 226, 226, -1, null, 10 - this.canvas.offsetX, 10 - this.canvas.offsetY, 122, 128, 1, 0);
	    int cur = 0;
	    while (cur < 9) {
	        if (this.layoutPairs[cur][0] >= 0 && (cur != 9 || this.isFlagSet(20))) {
	            // 3-column grid with 133 x 132 cells starting at x 140, y 292. Entry 5 sits at
	            // column 2, row 1, which is x 406, y 424. Button ids are 11 + cur.
	            this.spriteManager.addButton(11 + cur, this.layoutPairs[cur][0], this.layoutPairs[cur][0], -1, null, cur % 3 * 133 + 140, cur / 3 * 132 + 294 - 63 + 61, 116, 122, this.layoutPairs[cur][1], 0);
	            if (this.layoutPairs[cur][1] == n) {
	                this.spriteManager.enabled[11 + cur] = false;
	            }
	            if (this.isFlagSet(2)) {
	                if (cur == 1 || cur == 6) {
	                    // cur must be advanced before continue, or the loop never ends. With flag
	                    // 2 only entries 1 and 6 stay enabled, and with flag 3 only 2 and 6.
	                    ++cur;
	                    continue;
	                }
	                this.spriteManager.enabled[11 + cur] = false;
	            }
	            if (this.isFlagSet(3) && cur != 2 && cur != 6) {
	                this.spriteManager.enabled[11 + cur] = false;
	            }
	        }
	        ++cur;
	    }
	    if (this.random.nextInt(8) == 0 && this.isFlagSet(10) && this.closing) {
	        this.spriteManager.addImageButton(29, this.flyerImage, this.flyerImage, null, null, 440, 185, 92, 92, true, 43, 0);
	    }
	    this.currentPageId = n;
	    this.busyA = true;
	}

	/**
	 * サブメニューの表示
	 * @param n
	 */
	private void showSubMenu(int n) {
	    this.sound.playSe(6);
	    this.spriteManager.setGroup(6);
	    this.spriteManager.addButton(10, 226, 226, -1, null, 10 - this.canvas.offsetX, 10 - this.canvas.offsetY, 122, 128, 1, 0);
	    int cur = 0;
	    while (cur < 4 && this.layoutTriples[n][cur][0] >= 0) {
	        // Same spacing as the page menu, shifted by 66 to start at x 206, y 358. Entry 3 is at
	        // x 339, y 490.
	        this.spriteManager.addButton(20 + cur, this.layoutTriples[n][cur][0], this.layoutTriples[n][cur][0], -1, null, cur % 2 * 133 + 140 + 66, cur / 2 * 132 + 294 - 63 + 61 + 66, 116, 122, this.layoutTriples[n][cur][1], 0);
	        if (this.layoutTriples[n][cur][1] == this.currentPageId) {
	            this.spriteManager.enabled[20 + cur] = false;
	        }
	        ++cur;
	    }
	    // Empty cells get a filler button with image 225 and action -1, so the 2 x 2 grid always
	    // has four buttons, ids 20 to 23.
	    while (cur < 4) {
	        this.spriteManager.addButton(20 + cur, 225, 225, -1, null, cur % 2 * 133 + 140 + 66, cur / 2 * 132 + 294 - 63 + 61 + 66, 116, 122, -1, 0);
	        ++cur;
	    }
	    this.busyB = true;
	}

	/**
	 * キャッシュした画像を取り出す
	 * @param cat
	 * @return
	 */
	private Texture loadCachedImage(int cat) {
	    Texture result = null;
	    // coverPhotos holds slot + 1, with 0 for none. A failed load resets it to 0.
	    if (this.coverPhotos[cat] != 0) {
	        result = this.loadImage(this.buildImageKey(cat, this.coverPhotos[cat] - 1));
	        if (result == null) {
	            this.coverPhotos[cat] = 0;
	        }
	    }
	    return result;
	}

	/**
	 * ヘッドに表示される文字列を定義
	 * @param n
	 */
	private void setAdvice(int n) {
	    this.advice = n;
	}

	
	/**
	 * アルバムのページリストを構築
	 * @param n
	 */
	private void setAlbumPageList(int n) {
	    int bc = 0;
	    int limit = 64;
	    int cur = 0;
	    while (cur < limit) {
	        // Counts set bits over the 64 bits in albumBits[n][0] and [1].
	        if ((this.albumBits[n][cur / 32] & 1 << cur % 32) != 0) {
	            ++bc;
	        }
	        ++cur;
	    }
	    // Six photos per page, rounded up: 13 photos give 3 pages, and 0 give 0.
	    this.albumPageCount = (bc + 5) / 6;
	    this.albumCounts[n] = bc;
	    // Moves back one page when the current one no longer exists, e.g. after its last photo is
	    // removed.
	    if (this.albumPageIndex >= this.albumPageCount) {
	        --this.albumPageIndex;
	    }
	    if (this.albumPageIndex < 0) {
	        this.albumPageIndex = 0;
	    }
	    this.albumGrid = new CatInfoPanel(this,this.albumPageCount , 1, 1);
	    this.albumGrid.setPosition(-this.canvas.offsetX, -this.canvas.offsetY);
	    this.albumGrid.setSize(this.canvas.width, this.canvas.height);
	    this.albumGrid.setGrid(1, 1);
	    this.albumGrid.setStyle(0);
	    this.albumGrid.setPadding(0, 0);
	    this.albumGrid.setScrollMode(1);
	    int page = 0;
	    while (page < this.albumPageCount) {
	        int item = this.albumGrid.addItem(-1, "网页1");
	        this.albumGrid.setItemValue(item, 0, page);
	        ++page;
	    }
	    this.albumGrid.visible = true;
	    this.albumGrid.friction = 1.0f;
	    this.albumGrid.snapSpeed = 32.0f;
	    this.albumGrid.snapFrames = 31;
	    this.albumGrid.scale = this.albumScale;
	    this.albumGrid.build();
	    this.albumGrid.setPage(this.albumPageIndex);
	    this.albumGrid.setPage(this.albumPageIndex);
	}

    private void setGetUseItemBest(int n) {
        int[] counts = new int[]{0, 0, 0};
        this.bestUseIndices[0] = -1;
        this.bestUseIndices[1] = -1;
        this.bestUseIndices[2] = -1;
        int i = 0;
        while (i < 200) {
            if (this.catFlags[n][i] != 0) {
                int j = 0;
                while (j < 3) {
                    // Keeps the indices of the three largest positive values, largest first. An
                    // equal value goes ahead of the one already held, so the later index wins
                    // ties. Unfilled places stay -1.
                    if (counts[j] > this.catFlags[n][i]) {
                        ++j;
                        continue;
                    }
                    for (int k = 2; k > j; --k) {
                        this.bestUseIndices[k] = this.bestUseIndices[k - 1];
                        counts[k] = counts[k - 1];
                    }
                    this.bestUseIndices[j] = i;
                    counts[j] = this.catFlags[n][i];
                    break;
                }
            }
            ++i;
        }
    }

    private void setModeCamera(int n) {
        int i;
        this.cameraMode = n;
        if (n == 0) {
            this.spriteManager.removeButton(11);
            i = 0;
            while (i < 16) {
                this.spriteManager.removeButton(12 + i);
                ++i;
            }
            this.placeSprites(false);
        } else if (n == 2) {
            this.spriteManager.removeButton(11);
            i = 0;
            while (i < 16) {
                this.spriteManager.removeButton(12 + i);
                ++i;
            }
            this.cardCount = 1;
            // This moves the stored rect itself, so each call into mode 2 shifts it again by -80 -
            // scrollX before clamping.
            this.spriteRects[this.cameraIndex][0] = this.spriteRects[this.cameraIndex][0] + (-80 - this.scrollX);
            this.clampObjectRect(this.cameraIndex);
            this.spriteManager.addButton(12, 1000, 1000, -1, null, (int)this.spriteRects[this.cameraIndex][0], (int)this.spriteRects[this.cameraIndex][1], (int)this.spriteRects[this.cameraIndex][2], (int)this.spriteRects[this.cameraIndex][3], 10 + 11, 0);
        } else if (n == 1) {
            i = 0;
            while (i < 16) {
                this.spriteManager.removeButton(12 + i);
                ++i;
            }
            this.spriteManager.addButton(11, 1000, 1000, -1, null, - this.canvas.offsetX, -this.canvas.offsetY, this.canvas.width, this.canvas.height, 10 + 10, 0);
        } else if (n == 3) {
            i = 0;
            while (i < 16) {
                this.spriteManager.removeButton(12 + i);
                ++i;
            }
            this.spriteManager.addButton(11, 1000, 1000, -1, null, - this.canvas.offsetX, -this.canvas.offsetY, this.canvas.width, this.canvas.height, 10 + 23, 0);
        }
    }

    private void updateAlbumBits(int n) {
        this.albumBits[n][0] = 0;
        this.albumBits[n][1] = 0;
        // Cats below 140 keep up to 18 photos, the others up to 64, which is all the two ints of
        // albumBits can hold.
        int end = n < 140 ? 18 : 64;
        int j = 0;
        // Compacts the album so photos fill slots 0, 1, 2... with no gaps. Each missing slot j
        // takes the first later file k. Example: files at 0 and 2 become 0 and 1, and bits 0 and 1
        // are set. The slot left empty at k is filled again when the loop reaches it.
        while (j < end) {
            if (!this.imageFileExists(this.buildImageKey(n, j))) {
                int k = j + 1;
                while (k < end) {
                    if (this.imageFileExists(this.buildImageKey(n, k))) {
                        String oldPath = this.buildImageKey(n, k);
                        String newPath = this.buildImageKey(n, j);
                        this.renameScreenshot(oldPath, newPath);
                        // ++k turns k into the moved file's 1-based slot number, which is how
                        // coverPhotos counts. If the cached photo was the one moved, it now points
                        // at j + 1. Example: file 2 moved to slot 1 turns coverPhotos 3 into 2.
                        if (this.coverPhotos[n] == ++k) {
                            this.coverPhotos[n] = j + 1;
                        }
                        int n3 = j / 32;
                        this.albumBits[n][n3] = this.albumBits[n][n3] | 1 << j % 32;
                        break;
                    }
                    ++k;
                }
            } else {
                this.albumBits[n][j / 32] = this.albumBits[n][j / 32] | 1 << j % 32;
            }
            ++j;
        }
        this.saveData();
    }

    private int findAdjacentIndex(int n) {
        int i;
        int n2 = -1;
        if (n < 0) {
            // Steps to the nearest earlier or later list position whose cat id is nonzero, or
            // returns -1 if there is none.
            for (i = this.notebookListIndex - 1; i >= 0 && this.visitCounts[this.cursorPositions[i]] == 0; --i) {
            }
            if (i >= 0) {
                n2 = i;
            }
        } else {
            for (i = this.notebookListIndex + 1; i < this.listSize && this.visitCounts[this.cursorPositions[i]] == 0; ++i) {
            }
            if (i < this.listSize) {
                n2 = i;
            }
        }
        return n2;
    }
    private void drawTiledBackground(int texIdx) {
        // 120 x 110 tiles. Rows start tick % 110 higher and columns tick % 120 further right, so
        // the pattern drifts diagonally and repeats every 110 and 120 ticks.
        int startY = -this.canvas.offsetY - this.tick % 110;
        int endY = this.canvas.height + 110 - 110;
        while (startY < endY) {
            int startX = -120 - this.canvas.offsetX + this.tick % 120;
            int endX = this.canvas.width + 120 + 120;
            while (startX < endX) {
                this.canvas.drawImage(this.images[texIdx], startX, startY, 32);
                startX += 120;
            }
            startY += 110;
        }
    }

    private void buildOtherAlbumList(int n) {
        this.moveAlbumList = null;
        this.moveAlbumList = new CatInfoPanel(this, 100, 1, 1);
        this.moveAlbumList.setPosition(32, 180 - 60);
        this.moveAlbumList.setSize(510, 96);
        this.moveAlbumList.setGrid(8, 1);
        this.moveAlbumList.setStyle(3);
        this.moveAlbumList.setPadding(12, 8);
        this.moveAlbumList.setScrollMode(0);
        int t_i = this.moveAlbumList.addItem(-1, "其他相册");
        this.moveAlbumList.setItemValue(t_i, 0, 140);
        // The extra album entry maps to album 140 and is disabled at 48 photos. Each other cat's
        // album, excluding cat n, is disabled at 18.
        if (this.albumCounts[140] >= 48) {
            this.moveAlbumList.setItemEnabled(t_i, false);
        }
        int i = 0;
        while (i < MAX_CATS) {
            if (this.active[i] && this.catSeenFlags[i] > 0 && i != n) {
                int j = this.moveAlbumList.addItem(-1, this.catLabels[i]);
                this.moveAlbumList.setItemValue(j, 0, i);
                if (this.albumCounts[i] >= 18) {
                    this.moveAlbumList.setItemEnabled(j, false);
                }
            }
            ++i;
        }
        this.moveAlbumList.visible = true;
        this.moveAlbumList.selectable = true;
        this.moveAlbumList.build();
        this.moveAlbumList.setPage(0);
        this.moveAlbumList.setScrollOffset(360 - 300);
    }

    private void releaseSlotAnimations(int row) {
        int k = 0;
        // patterns[counters[14]][row][0] holds how many slot numbers follow it in the same row.
        while (k < this.patterns[this.counters[14]][row][0]) {
            int slot = this.patterns[this.counters[14]][row][k + 1];
            if (this.slotIds[slot] >= 0) {
            	if ((slot == 0 || slot == 7)) 
            	{
		            	// When slots 0 and 7 hold the same item they share one animation, so it is
		            	// kept. Once the first of them is cleared to -1, the second no longer
		            	// matches and releases it.
		            	if (this.slotIds[0] != this.slotIds[7]) {
		                    if (this.goodsSprites[this.animGroups[this.slotIds[slot]]] != null) {
		                        this.goodsSprites[this.animGroups[this.slotIds[slot]]].release();
		                        this.goodsSprites[this.animGroups[this.slotIds[slot]]] = null;
		                    }
		                }
	            }
	            else {
	                if (this.goodsSprites[this.animGroups[this.slotIds[slot]]] != null) {
	                    this.goodsSprites[this.animGroups[this.slotIds[slot]]].release();
	                    this.goodsSprites[this.animGroups[this.slotIds[slot]]] = null;
	                }
	            }
                // Slot 0 (and slot 7 below) gives the item back to ownedCounts only while
                // counters[9] (or counters[11]) is 0.
                if (slot == 0 && this.counters[9] == 0) {
                    ++this.ownedCounts[this.slotIds[slot]];
                }
                if (slot == 7 && this.counters[11] == 0) {
                    ++this.ownedCounts[this.slotIds[slot]];
                }
                int i = 0;
                while (i < MAX_CATS) {
                    if (this.active[i] && this.isOccupied(i) && this.catData[i][0] == slot) {
                        this.harvestCat(i, true);
                    }
                    ++i;
                }
                // Cleared last, because the release, ownedCounts and harvest steps above all read
                // slotIds[slot].
                this.slotIds[slot] = -1;
                this.slotActive[slot] = false;
            }
            ++k;
        }
    }

	private void drawGoodsInfo(int index) {
		canvas.drawImage(images[295], 320.0f, 200.0f, 1);
		canvas.drawImage(cachedImages[giftFrameIds[index]], 320.0f, 370.0f, 3);
		canvas.setFontSize(24);
		canvas.drawString(giftNames[index], 320.0f, 230.0f, 1);
		canvas.drawImage(images[317], boxPos[0], 500.0f, 0);
	}

	private void drawMessageLines(int type) {
		Resources.splitLines(goodsDescriptions[type], giftMessages);
		canvas.setFontSize(24);
		for (int i = 0; i < 4; i++) {
			// At most four lines are drawn, 36 px apart, and empty lines are skipped; giftMessages
			// must have at least four entries.
			if (!giftMessages[i].equals("")) {
				canvas.drawString(giftMessages[i], boxPos[0] + 48, (i * 36) + 536 + 4, 0);
			}
		}
	}

	/*==============================================================
		[ 商品全画像読込み ]
	==============================================================*/
	void loadGoodsImages() {
		// When counters[16] is nonzero, all 103 images load from one archive and slots already
		// filled are kept; release nulls each slot so a later load reloads it.
		if (counters[16] != 0) {
			input.openArchive(0, "img_goods_s");
			for (int i = 0; i < 103; i++) {
				if (itemImages[i] == null) {
					itemImages[i] = input.loadTexture(0, i);
				}
			}
			input.closeArchive(0);
		} else {
			loadGoodsImages(1);
		}
	}
	/*==============================================================
		[ 商品全画像解放 ]
	==============================================================*/
	void releaseGoodsImages() {
		for (int i = 0; i < 103; i++) {
			if (itemImages[i] != null) {
				input.releaseTexture(itemImages[i]);
				itemImages[i] = null;
			}
		}
	}	

	/*==============================================================
		[ 時間から年月日時分を取り出して文字列に ]
	==============================================================*/
	public String formatDate(long timeMillis) {
		// The "ja_JP_JP" locale makes Calendar return the Japanese imperial calendar, so YEAR is
		// the era year, not the Gregorian one; for example 2019/05/01 comes out as "1/05/01
		// 00:00".
		Calendar calendar = Calendar.getInstance(new Locale("ja", "JP", "JP"));
		calendar.setTimeInMillis(timeMillis);
		int year     = calendar.get(Calendar.YEAR);
		int month    = calendar.get(Calendar.MONTH) + 1;
		int mday     = calendar.get(Calendar.DATE);
		int hour     = calendar.get(Calendar.HOUR_OF_DAY);
		int minute   = calendar.get(Calendar.MINUTE);
		calendar.get(Calendar.SECOND);
		calendar.get(Calendar.DAY_OF_YEAR);
		return year + "/" + (month < 10 ? "0" : "") + month + "/"
		       + (mday < 10 ? "0" : "") + mday + " "
		       + (hour < 10 ? "0"   : "") + hour   + ":"
		       + (minute < 10 ? "0" : "") + minute
		;
	}

	@Override
	public void onStart() {
	}

	/*==================================================================================================================================================================
		[ 数字を描画 ]
	==================================================================================================================================================================*/
	public void drawNumber(int number, float x, float y, int frameIndex) {
		drawScaledNumber(number, x, y, frameIndex, 1.0f);
	}

	/*==================================================================================================================================================================
		[ 倍率付きの数字を描画 ]
	==================================================================================================================================================================*/
	public void drawScaledNumber(int number, float x, float y, int frameIndex, float scale) {
		int digitCount = 0;
		int offsetX = 0;
		// Digits are collected least significant first; an int has at most 10 digits, so the
		// 12-entry cap is never reached. Zero still yields one digit because of the do-while.
		// Written for non-negative numbers.
		int[] digits = new int[12];
		do {
			digits[digitCount] = number % 10;
			// frameDelays holds three values per frameIndex: cell width, cell height and advance.
			// offsetX starts at minus the total width so the number ends at x; for 305 with
			// advance 20 the digits are drawn at x-60, x-40 and x-20.
			offsetX -= frameDelays[frameIndex * 3 + 2];
			number /= 10;
		} while (number != 0 && ++digitCount < digits.length);
		canvas.setScale(scale);
		for ( ; digitCount >= 0; digitCount--) {
			canvas.drawRegion(images[iconImageIds[frameIndex]], (frameDelays[frameIndex * 3] * digits[digitCount]), 0, frameDelays[frameIndex * 3] - 1, frameDelays[frameIndex * 3 + 1], offsetX + x, y, 8);
			offsetX += frameDelays[frameIndex * 3 + 2];
		}
		canvas.setScale(1.0f);
	}

	/*==================================================================================================================================================================
		[ フェードを開始 ]
	==================================================================================================================================================================*/
	public void startFade(int startAlpha, int duration, int endAlpha) {
		fadeStart = startAlpha;
		delayFrames = duration;
		fadeEnd = endAlpha;
		if (duration > 0) {
			// Step is ceil(255/duration); duration 10 gives (255+9)/10=26, reaching 255 within 10
			// steps. A duration of 0 or less only stores the values and starts no fade.
			fader.fadeTo(0, 255, (255 + duration - 1) / duration);
		}
	}

	/*==================================================================================================================================================================
		[ 背景を並べて描画 ]
	==================================================================================================================================================================*/
	public void drawTiledBackground(int x, int y, int width, int height) {
		// Interior tile rows are ceil((height-160)/79); height 400 gives 4 rows covering 316 px of
		// a 240 px interior. The nine-patch is drawn afterwards so its border covers the overrun.
		int j = (height - 160 + 79 - 1) / 79;
		for (int l = 0; l < j; l++) {
			int k = (width - 160 + 79 - 1) / 79;
			for (int m = 0; m < k; m++) {
				canvas.drawRegion(images[201], 80, 80, 79, 79, x + 80 + (m * 79), y + 80 + (l * 79), 0);
			}
		}
		drawNinePatch(images[201], x, y, width, height, 80, 79, 80, 80, 79, 80);
	}

	/*==================================================================================================================================================================
		[ 猫を配置 ]
	==================================================================================================================================================================*/
	public void placeCat(int goodsSlot, int goodsId, int x, int y, int condition) {
		if (condition == 5) {
			// Condition 5 stretches y by 1.6, so 100 becomes 160; the scaled y is stored both in
			// field 2 and field 6.
			y = (y * 160) / 100;
		}
		catData[goodsSlot][0] = (short)goodsId;
		catData[goodsSlot][1] = (short)x;
		catData[goodsSlot][2] = (short)y;
		catData[goodsSlot][6] = (short)y;
		catData[goodsSlot][7] = (short)slotIds[goodsId];
		catData[goodsSlot][8] = (short)condition;
		visitCounts[goodsSlot]++;
		if (visitCounts[goodsSlot] > 9999) {
			visitCounts[goodsSlot] = 9999;
		}
		catFlags[goodsSlot][slotIds[goodsId]]++;
		// Once one entry passes 99, every entry above 1 is cut to 70%, so 100 becomes 70; this
		// keeps counts inside the one byte each is saved in.
		if (catFlags[goodsSlot][slotIds[goodsId]] > 99) {
			for (int i = 0; i < 200; i++) {
				if (catFlags[goodsSlot][i] > 1) {
					catFlags[goodsSlot][i] = (catFlags[goodsSlot][i] * 7) / 10;
				}
			}
		}
		// x is used as a column of goodsTypes, so it must be within that row's length.
		catData[goodsSlot][4] = (short)goodsTypes[slotIds[goodsId]][x];
		for (int i = 0; i < 4; i++) {
			catData[goodsSlot][5] = (short)random.nextInt(goodsVariants[catData[goodsSlot][4]]);
			if (goodsFrames[catData[goodsSlot][4]][catData[goodsSlot][5]][2] != 0) {
			}
		}
		if (goodsId == 0) {
			// This exits only once getRemainingRatio(0) is no longer positive as counters[9]
			// grows.
			while (getRemainingRatio(0) > 0.0f) {
				counters[9]++;
			}
		}
	if (counters[12] <= 0) {
		if (!isFlagSet(catSpriteIndex[goodsSlot] + 100)) {
			// Chance is in percent; visitCounts 30 in slot 5 gives (30-10)/10+2.5=4.5, condition 4
			// turns that into 19, and nextInt(10000)<1900 succeeds 19% of the time.
			float chance = visitCounts[goodsSlot] - (goodsSlot < 100 ? 10 : 4);
			if (chance < 0.0f) {
			}
			else {
				chance = chance / 10.0f + 2.5f;
				if (goodsId > 7) {
					chance = (float)(chance * 1.15);
				}
				if (condition == 2 || condition == 3 || condition == 5) {
					chance *= 1.2f;
				}
				if (condition == 0) {
					chance *= 0.2f;
				}
				if (condition == 4) {
					chance = chance * 2.0f + 10.0f;
				}
				if (random.nextInt(10000) < chance * 100.0f) {
					// The slot is stored plus one so that 0 means no pending result, which also
					// gates this whole block; the result is saved at once.
					counters[12] = goodsSlot + 1;
					saveData();
				}
			}
				}
			}
	}

	/*==================================================================================================================================================================
		[ おもちゃアニメーションを設定 ]
	==================================================================================================================================================================*/
	public void setGoodsAnimation(int slot, boolean saveData, int index) {
		// When saveData is true the caller must already have archives 0 and 1 open; otherwise they
		// are opened and closed here. Any previous sprite for the group is released first.
		int animationId = animGroups[slot];
		int animIndex = animFrames[slot][index];
		if (goodsSprites[animationId] != null) {
			goodsSprites[animationId].release();
			goodsSprites[animationId] = null;
		}
		if (!saveData) {
			input.openArchive(0, "anm_goods_anime");
			input.openArchive(1, "img_goods_main");
		}
		goodsSprites[animationId] = new NekoSprite(input);
		goodsSprites[animationId].init();
		goodsSprites[animationId].setAnimation(input.loadAnimation(0, animIndex), 0);
		goodsSprites[animationId].textures[0] = input.loadTexture(1, animationId);
		if (!saveData) {
			input.closeArchive(1);
			input.closeArchive(0);
		}
	}

	/*==================================================================================================================================================================
		[ アイテム報酬を設定 ]
	==================================================================================================================================================================*/
	public void applyItemReward(String itemName) {
		// Only the first four product ids are checked; an unknown name changes nothing and does
		// not save.
		for (int i = 0; i < 4; i++) {
			if (itemTable.productSkus[i].equals(itemName)) {
				counters[6] += itemTable.coinPrices[i];
				saveData();
				break;
			}
		}
	}

	/*==================================================================================================================================================================
		[ メッセージを表示 ]
	==================================================================================================================================================================*/
	public void showMessage(String message, int dialogY) {
		confirmDialogOpen = true;
		dialogOffsetY = dialogY;
		Resources.splitLines(message, overlayLines);
		endChoice = 0;
		// The current cursor is kept so it can be restored after the dialog; both buttons are
		// shifted down by dialogY.
		cursorIndex = spriteManager.getCursor();
		spriteManager.setGroup(10);
		spriteManager.addButton(
			30,
			24,
			24,
			-1,
			null,
			boxPos[2],
			boxPos[3] + dialogOffsetY,
			170,
			108,
			12,
			0
		);
		spriteManager.addButton(
			31,
			20,
			20,
			-1,
			null,
			boxPos[4],
			boxPos[5] + dialogOffsetY,
			202,
			108,
			12,
			1
		);
		menuState = 5;
	}

	/*==================================================================================================================================================================
		[ ９パッチ画像を描画 ]
	==================================================================================================================================================================*/
	public void drawNinePatch(Texture texture, int x, int y, int totalWidth, int totalHeight, int leftWidth, int middleWidth, int rightWidth, int topHeight, int middleHeight, int bottomHeight) {
		int drawX = x + leftWidth;
		int columns = (totalWidth - (leftWidth + rightWidth)) / middleWidth;
		for (int i = 0; i < columns; i++) {
			canvas.drawRegion(texture, leftWidth, 0, middleWidth, topHeight, drawX, y, 0);
			canvas.drawRegion(texture, leftWidth, texture.height - bottomHeight, middleWidth, bottomHeight, drawX, (y + totalHeight) - bottomHeight, 0);
			drawX += middleWidth;
		}
		columns = (totalWidth - (leftWidth + rightWidth)) % middleWidth;
		if (columns > 0) {
			canvas.drawRegion(texture, leftWidth, 0, columns, topHeight, drawX, y, 0);
			canvas.drawRegion(texture, leftWidth, texture.height - bottomHeight, columns, bottomHeight, drawX, (y + totalHeight) - bottomHeight, 0);
			drawX += columns;
		}
		int drawY = y + topHeight;
		int rows = (totalHeight - (topHeight + bottomHeight)) / middleHeight;
		for (int i = 0; i < rows; i++) {
			canvas.drawRegion(texture, 0, topHeight, leftWidth, middleHeight, x, drawY, 0);
			canvas.drawRegion(texture, texture.width - rightWidth, topHeight, rightWidth, middleHeight, (x + totalWidth) - rightWidth, drawY, 0);
			drawY += middleHeight;
		}
		rows = (totalHeight - (topHeight + bottomHeight)) % middleHeight;
		if (rows > 0) {
			canvas.drawRegion(texture, 0, topHeight, leftWidth, rows, x, drawY, 0);
			canvas.drawRegion(texture, texture.width - rightWidth, topHeight, rightWidth, rows, (x + totalWidth) - rightWidth, drawY, 0);
			drawY += rows;
		}
		// When the box is narrower than both corners, the corners share the shortfall; totalWidth
		// 100 with 80+80 gives left 50 and right 50. The edge loops above are skipped in that case
		// because their counts are zero or negative.
		if (totalWidth < leftWidth + rightWidth) {
			leftWidth -= ((leftWidth + rightWidth) - totalWidth) / 2;
			rightWidth = totalWidth - leftWidth;
			drawX = x + leftWidth;
		}
		if (totalHeight < topHeight + bottomHeight) {
			topHeight -= ((topHeight + bottomHeight) - totalHeight) / 2;
			bottomHeight = totalHeight - topHeight;
			drawY = y + topHeight;
		}
		// Corners are drawn last so they sit on top of the edge strips.
		canvas.drawRegion(texture, 0, 0, leftWidth, topHeight, x, y, 0);
		canvas.drawRegion(texture, texture.width - rightWidth, 0, rightWidth, topHeight, drawX, y, 0);
		canvas.drawRegion(texture, 0, texture.height - bottomHeight, leftWidth, bottomHeight, x, drawY, 0);
		canvas.drawRegion(texture, texture.width - rightWidth, texture.height - bottomHeight, rightWidth, bottomHeight, drawX, drawY, 0);
	}

	/*==================================================================================================================================================================
		[ 背景を読み込み ]
	==================================================================================================================================================================*/
	public void loadBackground(boolean refresh) {
		// Textures are reloaded only when images[43] is missing or a refresh is asked. All 12
		// parts and images[55] are released first, so an unmatched counters[14] value leaves them
		// null.
		if (images[43] == null || refresh) {
			for (int i = 0; i < 12; i++) {
				if (images[backgroundParts[i]] != null) {
					input.releaseTexture(images[backgroundParts[i]]);
				}
				images[backgroundParts[i]] = null;
			}
			if (images[55] != null) {
				input.releaseTexture(images[55]);
			}
			images[55] = null;
			highRes = false;
			if (counters[16] != 0) {
				highRes = true;
			}
			backgroundIndex = counters[16];
			// The middle index of backgroundImageNames picks the set: 0 is normal, 1 is the event
			// day, and 2 to 4 are for counters[14] values 1 to 3. Case 2 never loads images[55].
			switch (counters[14]) {
				case 0:
					if (isEventDay) {
						for (int i = 0; i < 12; i++) {
							images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][1][i]);
						}
						if (!highRes) {
							images[55] = input.loadTexture("sysimg_haikei_engawa_snow");
						}
					} else {
						for (int i = 0; i < 12; i++) {
							images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][0][i]);
						}
						if (!highRes) {
							images[55] = input.loadTexture("sysimg_haikei_engawa");
						}
					}
					break;
				case 1:
					for (int i = 0; i < 12; i++) {
						images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][2][i]);
					}
					if (backgroundIndex == 0) {
						images[55] = input.loadTexture("sysimg_haikei_wa_engawa");
					} else {
						images[55] = input.loadTexture("sysimg_haikei_wa_s_engawa");
					}
					break;
				case 2:
					for (int i = 0; i < 12; i++) {
						images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][3][i]);
					}
					break;
				case 3:
					for (int i = 0; i < 12; i++) {
						images[backgroundParts[i]] = input.loadTexture(backgroundImageNames[backgroundIndex][4][i]);
					}
					if (backgroundIndex == 0) {
						images[55] = input.loadTexture("sysimg_haikei_mo_engawa");
					} else {
						images[55] = input.loadTexture("sysimg_haikei_mo_s_engawa");
					}
					break;
			}
		}
	}

	/*==============================================================
		[ 猫存在判定 ]
	==============================================================*/
	public boolean isOccupied(int x) {
		return catData[x][2] > 0;
	}

	@Override
	public void onResume() {
		if (messageWindow != null) {
			messageWindow.resume();
		}
		// Clearing the flag first makes the restart run once per resume.
		if (initialized) {
			initialized = false;
			isTransitioning = true;
			curProc = 2;
			nextProc = 2;
			state = 0;
			stateTimer = 0;
			spriteManager.clear();
			releaseSprites();
		}
	}

	/*==================================================================================================================================================================
		[ アイコンを描画 ]
	==================================================================================================================================================================*/
	public void drawIcon(int x, float drawX, float drawY, int iconSet) {
		canvas.drawRegion(images[iconImageIds[iconSet]], (frameDelays[iconSet * 3] * x), 0, frameDelays[iconSet * 3], frameDelays[iconSet * 3 + 1], drawX, drawY, 12);
	}

	/*==================================================================================================================================================================
		[ 商品画像を更新 ]
	==================================================================================================================================================================*/
	public void updateGoodsRange(int imageIndex, int srcRectX, int srcRectY) {
		// A negative count means "to the end of the row", and the range is always clipped to the
		// row length.
		if (srcRectY < 0) {
			srcRectY = catImgIds[imageIndex].length;
		}
		for (int i = srcRectX; i < catImgIds[imageIndex].length && i < srcRectX + srcRectY; i++) {
			loadSysImage(imageIndex, i);
		}
	}

	/*==================================================================================================================================================================
		[ サウンドを再生 ]
	==================================================================================================================================================================*/
	public void showSubtitle(String name) {
		// If the same sound is already current, it is not restarted; only the volume is set back
		// to 100.
		if (sound.currentName != null && sound.currentName.equals(name)) {
			sound.setVolume(100, 0);
		} else {
			sound.play(name, 0);
		}
	}

	/*==================================================================================================================================================================
		[ データ保存 ]
	==================================================================================================================================================================*/
	public void saveGame(boolean force) {
		// This flag blocks a nested call while a save is running; it is cleared on both paths, so
		// a new call can save again.
		if (!dragging) {
			dragging = true;
			// The save layout uses fixed offsets in a 50000-byte buffer: counters take 19*4=76
			// bytes from 0, timestamps 16 from 200, flagBits 40 from 280, ownedCounts 300 from
			// 320, and slotIds 40 from 620.
			byte[] saveData = new byte[50000];
			if (isFlagSet(10) || force) {
				int offset = 0;
				timestamps[0] = System.currentTimeMillis();
				counters[7] = (int)timeStamp;
				counters[8] = presentCount;
				counters[10] = scrollX;
				for (int i = 0; i < 19; i++) {
					Resources.putValue(counters[i], saveData, offset + i * 4, 4);
				}
				offset = 200;
				for (int i = 0; i < 2; i++) {
					Resources.putValue(timestamps[i], saveData, offset + i * 8, 8);
				}
				offset = 280;
				for (int i = 0; i < 10; i++) {
					Resources.putValue(flagBits[i], saveData, offset + i * 4, 4);
				}
				offset = 320;
				for (int i = 0; i < 300; i++) {
					Resources.putValue(ownedCounts[i], saveData, offset + i * 1, 1);
				}
				offset = 620;
				for (int i = 0; i < 10; i++) {
					Resources.putValue(slotIds[i], saveData, (offset + i * 4), 4);
				}
				// Each of the 150 catData rows stores 9 shorts (18 bytes) in a 20-byte stride, so
				// this block ends at 660+3000=3660; presentHistory then adds 100*20=2000.
				offset = 660;
				for (int i = 0; i < MAX_CATS; i++) {
					for (int j = 0; j < 9; j++) {
						Resources.putValue(catData[i][j], saveData, (offset + j * 2), 2);
					}
					offset += 20;
				}
				for (int i = 0; i < HISTORY_MAX; i++) {
					for (int j = 0; j < 4; j++) {
						Resources.putValue(presentHistory[i][j], saveData, (offset + j * 2), 2);
					}
					offset += 20;
				}
				// Each cat takes 2+1+1+100+30=134 bytes: id count, two ages, the first 100
				// catFlags entries and a 30-byte label slot.
				for (int i = 0; i < MAX_CATS; i++) {
					Resources.putValue(visitCounts[i], saveData, offset, 2);
					offset += 2;
					Resources.putValue(catAges[i], saveData, offset++, 1);
					Resources.putValue(catSeenFlags[i], saveData, offset++, 1);
					for (int j = 0; j < 100; j++) {
						Resources.putValue(catFlags[i][j], saveData, offset, 1);
						offset++;
					}
					Resources.putString(catLabels[i], saveData, offset);
					offset += 30;
				}
				for (int i = 0; i < MAX_CATS; i++) {
					Resources.putValue(coverPhotos[i], saveData, offset++, 1);
					Resources.putValue(albumBits[i][0], saveData, offset++, 1);
				}
				for (int i = 0; i < MAX_CATS; i++) {
					Resources.putValue(catTimes[i], saveData, offset, 8);
					offset += 8;
				}
				for (int i = 10; i < 30; i++) {
					Resources.putValue(slotIds[i], saveData, offset + i * 4, 4);
				}
				offset += 80;
				// Everything after this point shifts by 210 bytes depending on counters[0], so a
				// reader must apply the same condition to find later fields.
				if (counters[0] >= 3) {
					// Indexed like the load: words 10 to 39 fill offset + 40 to offset + 159, so
					// the password below does not overwrite any of them.
					for (int i = 10; i < 40; i++) {
						Resources.putValue(flagBits[i], saveData, offset + i * 4, 4);
					}
					offset += 160;
					Resources.putString(lastAikotoba, saveData, offset);
					offset += 50;
				}
				for (int i = 0; i < 10; i++) {
					for (int j = 0; j < 30; j++) {
						Resources.putValue(collection[i][j], saveData, offset + j * 4, 4);
					}
					offset += 120;
				}
				for (int i = 0; i < 5; i++) {
					Resources.putString(acceptedWords[i], saveData, offset);
					offset += 20;
				}
				// Entries 100..199 of each catFlags row are saved here, after all other blocks,
				// one byte each.
				for (int i = 0; i < MAX_CATS; i++) {
					for (int j = 0; j < 100; j++) {
						Resources.putValue(catFlags[i][j + 100], saveData, offset, 1);
						offset++;
					}
				}
				input.writeFile("savedata_backup", saveData);
				byte[] saveFlag = new byte[10];
				saveFlag[0] = 1;
				// The state file is set to 1 before the main file is written and back to 0 after
				// it, so a 1 left behind marks an interrupted main write while the backup, written
				// just before, holds the same bytes.
				input.writeFile("savedata_file_state", saveFlag);
				input.writeFile("savedata_system", saveData);
				saveFlag[0] = 0;
				input.writeFile("savedata_file_state", saveFlag);
				dragging = false;
			} else {
				dragging = false;
			}
		}
	}

	/*==============================================================
		[ 存在判定 ]
	==============================================================*/
	public boolean hasGoodsItem(int i) {
		return catData[i][3] > 0 || catData[i][2] > 0;
	}

	@Override
	public void onPause() {
		// State is reset on pause only when no transition, end or pending input is active and flag
		// 10 is set.
		if (!isTransitioning && ready && !isDone && !inputPending && isFlagSet(10) && !activity.adOnScreen) {
			resetScene();
		}
	}

	public void onButtonPressed(int buttonId) {
		if (buttonId == 4) {
			loadBackground(false);
		} else {
			updateGoodsRange(buttonId, 0, -1);
		}
	}


	public boolean loadSaveData(boolean compressed) {

		String filePath = "savedata_system";
		
		byte[] stateBuf = new byte[10];
		input.loadFile("savedata_file_state", stateBuf, compressed);
		
		// A nonzero first state byte selects the backup. If the backup fails to load, the primary
		// file is tried. If the primary was chosen and fails, there is no retry.
		if (stateBuf[0] != 0) {
			filePath = "savedata_backup";
		}
		
		byte[] buffer = new byte[BUFFER_LEN];
		boolean loaded = input.loadFile(filePath, buffer, compressed);

		// 备份读取失败时退回到主存档
		if (!loaded) {
			if (!filePath.equals("savedata_backup")) {
				return loaded;
			}

			filePath = "savedata_system";
			loaded = input.loadFile(filePath, buffer, compressed);

			if (!loaded) {
				return loaded;
			}
		}

		int offset;
		int i;
		int value;

		for (i = 0; i < 19; i++) {
			counters[i] = Resources.readInt(buffer, i * 4 + 0, 4);
		}

		for (i = 0; i < 2; i++) {
			timestamps[i] = Resources.readLong(buffer, i * 8 + 200, 8);
		}

		for (i = 0; i < 10; i++) {
			flagBits[i] = Resources.readInt(buffer, i * 4 + 280, 4);
		}

		for (i = 0; i < 300; i++) {
			ownedCounts[i] = (byte) Resources.readInt(buffer, i * 1 + 320, 1);
		}

		// Flags 20 and 21 live in flagBits[0], which is already loaded, and the later
		// version-gated read starts at word 10, so these set bits survive.
		if (ownedCounts[95] == 100 && !isFlagSet(20)) {
			setFlag(20);
			setFlag(21);
		}

		for (i = 0; i < 10; i++) {
			slotIds[i] = Resources.readInt(buffer, i * 4 + 620, 4);
		}
		offset = 660;

		for (i = 0; i < MAX_CATS; i++) {
			for (value = 0; value < 9; ++value) {
				catData[i][value] = (short) Resources.readInt(buffer, value * 2 + offset, 2);
			}
			// Each record has a 20-byte stride but only nine shorts (18 bytes) are read. The block
			// runs from 660 to 3660.
			offset += 20;
		}

		for (i = 0; i < HISTORY_MAX; i++) {
			for (value = 0; value < 4; ++value) {
				presentHistory[i][value] = (short) Resources.readInt(buffer, value * 2 + offset, 2);
			}
			offset += 20;
		}

		for (i = 0; i < MAX_CATS; i++) {
			visitCounts[i] = Resources.readInt(buffer, offset, 2);
			offset += 2;
			catAges[i] = Resources.readInt(buffer, offset, 1);
			offset++;
			catSeenFlags[i] = Resources.readInt(buffer, offset, 1);
			offset++;

			// Stored state 3 is always remapped to 7 on load.
			if (catSeenFlags[i] == 3) {
				catSeenFlags[i] = 7;
			}

			// Each cat record is 2 + 1 + 1 + 100 + 30 = 134 bytes, so the whole block is 150 * 134
			// = 20100 bytes.
			for (value = 0; value < 100; ++value) {
				catFlags[i][value] = Resources.readInt(buffer, offset, 1);
				offset++;
			}

			catLabels[i] = Resources.readString(buffer, offset, 30);

			if (catLabels[i] == null) {
				catLabels[i] = "";
			}

			offset += 30;
		}

		for (i = 0; i < MAX_CATS; i++) {
			coverPhotos[i] = Resources.readInt(buffer, offset, 1);
			offset++;
			albumBits[i][0] = Resources.readInt(buffer, offset, 1);
			offset++;
		}

		for (i = 0; i < MAX_CATS; i++) {
			catTimes[i] = Resources.readLong(buffer, offset, 8);
			offset += 8;
		}

		// Indexing starts at i = 10, so slot 10 is read 40 bytes past offset (offset + 40) and
		// slot 29 at offset + 116.
		for (i = 10; i < 30; i++) {
			slotIds[i] = Resources.readInt(buffer, i * 4 + offset, 4);
		}

		offset += 80;

		// 存档版本3以后才有的数据
		if (counters[0] >= 3) {
			// Same indexing as the slot block: flag word 10 is read at offset + 40. Below version
			// 3 these words keep their current values.
			// Words 10 to 39 fill the 160 bytes.
			for (i = 10; i < 40; i++) {
				flagBits[i] = Resources.readInt(buffer, i * 4 + offset, 4);
			}
		}

		// The offset advances whether or not the version-gated block was read, so later blocks
		// keep fixed positions in every version.
		offset += 160;

		if (counters[0] >= 3) {
			lastAikotoba = Resources.readString(buffer, offset, 50);
		}

		// Below version 3 the previous value is kept, and only a null becomes an empty string.
		if (lastAikotoba == null) {
			lastAikotoba = "";
		}

		offset += 50;

		for (i = 0; i < 10; i++) {
			for (value = 0; value < 30; ++value) {
				collection[i][value] = Resources.readInt(buffer, value * 4 + offset, 4);
			}
			offset += 120;
		}

		// 存档版本5以后才有的数据
		if (counters[0] >= 5) {
			for (i = 0; i < 5; i++) {
				acceptedWords[i] = Resources.readString(buffer, offset, 20);
				offset += 20;
			}
		} else {
			// Older saves still skip the 100 bytes of the five 20-byte names, keeping the offset
			// aligned.
			offset += 100;
		}

		if (counters[0] >= 5) {
			for (i = 0; i < MAX_CATS; i++) {
				for (value = 0; value < 100; ++value) {
					// These fill indices 100 to 199, so each catFlags row must hold at least 200
					// entries.
					catFlags[i][value + 100] = Resources.readInt(buffer, offset, 1);
					offset++;
				}
			}
		}

		timeStamp = counters[7];
		presentCount = counters[8];

		// This must run before scrollX is copied below, or scrollX would get the unforced value.
		if (!isFlagSet(20)) {
			counters[10] = 780;
		}

		scrollX = counters[10];

		return loaded;
	}
	
	@Override
	public void prepare() {
		if (dialog != null) {
			dialog.update();
		}

		if (input != null) {
			input.updateKeys();
			flagsPrev = flagsNow;
			flagsNow = input.getKeyState();
		}

		// The old proc gets releaseProcImages before curProc moves to the requested one. The reset of
		// state and timer makes the new proc start at its case 0.
		if (nextProc != curProc) {
			releaseProcImages(curProc);
			curProc = nextProc;
			state = 0;
			stateTimer = 0;
		}

		AnimationPlayer2.resetFlags(anims);
	}

	public void releaseImageGroup(int group) {
		for (int i = 0; i < catImgIds[group].length; i++) {
			if (catNames[group][i] != null) {
				short id = catImgIds[group][i];
				// 去掉本组的引用位，没有任何组引用时释放图片
				imageGroupBits[id] &= ~(1 << group);
				if (imageGroupBits[id] == 0 && images[id] != null) {
					input.releaseTexture(images[id]);
					images[id] = null;
				}
			}
		}
	}

	void releaseGoodsImages(boolean includeSpecial) {
		for (int id = 0; id < 103; id++) {
			if (itemImages[id] == null) {
				continue;
			}

			// Ids 66 to 71 are released only when includeSpecial is true.
			switch (id) {
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
				if (includeSpecial) {
					input.releaseTexture(itemImages[id]);
					itemImages[id] = null;
				}
				break;
			default:
				input.releaseTexture(itemImages[id]);
				itemImages[id] = null;
				break;
			}
		}
	}

	public boolean setFlag(int flag) {
		// flag / 32 picks the word and flag & 31 picks the bit. For example, flag 50 is bit 18 of
		// flagBits[1]. Fifty words cover flags 0 to 1599.
		flagBits[flag / 0x20] |= 1 << (flag & 0x1F);
		return false;
	}

	public boolean clearFlag(int flag) {
		flagBits[flag / 0x20] &= ~(1 << (flag & 0x1F));
		return false;
	}

	// 正数: 该位已置位; 负数: 对应位未置位; 0 总为真
	public boolean isFlagSet(int flag) {
		if (flag == 0) {
			return true;
		}

		if (flag > 0) {
			return (flagBits[flag / 0x20] & (1 << (flag & 0x1F))) != 0;
		}

		// For example, -50 is true when flag 50 is clear.
		int absFlag = flag * -1;
		return ((1 << (absFlag & 0x1F)) & flagBits[absFlag / 0x20]) == 0;
	}

	@Override
	public void update() {
		// Reset every frame, so an action is seen for one update only.
		pendingAction = -1;

		processPendingAdvice();
		syncAnimFlags();

		if (spriteManager != null) {

			spriteManager.active = true;
			int choice = spriteManager.pollSelection();

			if (choice >= 0) {
				pendingAction = choice;
			}

			// A fresh key press with flag 10 set overrides any sprite selection for this frame.
			if (justUnlocked() && isFlagSet(10)) {
				pendingAction = 1;
			}
		}

		updateScene();

		messageWindow.updateFrame(2, this);

		AnimationPlayer2.advanceFrames(anims, -1);
		fader.update();

		if (cooldown > 0) {
			cooldown--;
		}
	}

	@Override
	public void countFrame() {
		tick++;
	}

	@Override
	public void pause() {
	}

	void loadGoodsImages(int phase) {
		input.openArchive(0, "img_goods");

		for (int id = 0; id < 103; ++id) {
			if (itemImages[id] != null) {
				continue;
			}

			// Ids 66 to 71 are loaded only in phase 0, and all other ids only in phase 1. Images
			// already loaded are skipped.
			switch (id) {
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
				if (phase != 0) {
					break;
				}
				itemImages[id] = input.loadTexture(0, id);
				break;
			default:
				if (phase != 1) {
					break;
				}
				itemImages[id] = input.loadTexture(0, id);
				break;
			}
		}

		input.closeArchive(0);
	}

	@Override
	public void draw() {
		canvas.setColor(0, 0, 0);
		canvas.fillScreen();

		drawScene();

		if (spriteManager != null) {
			spriteManager.draw();
		}

		drawHintArrow();
		drawInputBox();
		drawMessageList();

		// The fader is drawn last so a fade covers all other layers.
		fader.draw(0);

		canvas.present();
	}

	public void updateEventDay() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to compare against stored months 1 to 12.
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		isEventDay = false;
		// Only the first eventDateCount rows are checked. Each row holds year, month and day.
		for (int i = 0; i < eventDateCount; i++) {
			if (year == eventDates[i][0] && month == eventDates[i][1] && day == eventDates[i][2]) {
				isEventDay = true;
				break;
			}
		}
	}

	public void updateSeasonal() {
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		isSeasonal = false;
		if (month == 4 || month == 5) {
			isSeasonal = true;
		}
	}

	void drawRemodel() {
		drawTiledBackground(253);
		canvas.drawImage(images[251],
				canvas.width - canvas.offsetX - 28, - canvas.offsetY + 28,
				4);
		
		if (roomStyleMenu != null) {
			roomStyleMenu.draw();
		}

		drawButtons();
	}

	public void setNextGProc(int next) {
		// The switch happens in the next prepare(). A pending fadeEnd is used only once and then
		// set to -1.
		nextProc = next;

		if (fadeEnd > 0) {
			fading = true;
			fadeFrames = fadeEnd;
			fadeDuration = fadeEnd;
			fadeEnd = -1;
		}
	}

	public void setSystemMessage(String msg) {
		blocked = true;
		Resources.splitLines(msg, giftMessages);
		boxHighlight = false;
	}

	public void setYesNo(String msg) {
		showMessage(msg, 0);
	}

	public void loadFlyer() {
		// The previous flyer is released first, so only one flyer image is ever held.
		if (bannerImage != null) {
			input.releaseTexture(bannerImage);
			bannerImage = null;
		}

		bannerImage = input.loadTexture("flyer_killer_panda");
		confirmingQuit = true;
	}

	// 只保留当前页附近的格子图片，其余释放
	void updateSlotImages() {

		boolean[] inUse = new boolean[MAX_CATS];

		for (int i = 0; i < MAX_CATS; i++) {

			inUse[i] = false;
		}

		// The window covers 12 entries at 4 per page, from one page back to two pages ahead. Page
		// 2 keeps indices 4 to 15. Indices outside 0 to listSize - 1 are skipped.
		for (int i = -4; i < 8; i++) {
			int index = pageIndex * 4 + i;

			if (index < 0 || index >= listSize) {
				continue;
			}

			int id = cursorPositions[index];
			inUse[id] = true;

			if (cellSprites[id] == null) {
				cellSprites[id] = loadCachedImage(id);
			}

		}
		for (int id = 0; id < MAX_CATS; id++) {
			if (!inUse[id] && cellSprites[id] != null) {
				input.releaseTexture(cellSprites[id]);
				cellSprites[id] = null;
			}
		}
	}

	void updateRemodel() {
		int i;
		switch (state) {
		case 0:
			onButtonPressed(11);
			if (roomStyleMenu != null) {
				roomStyleMenu = null;
			}
			roomStyleMenu = new CatInfoPanel(this, 100, 1, 3);

			roomStyleMenu.setPosition(26, 120);
			roomStyleMenu.setSize(520, 214);
			roomStyleMenu.setGrid(3, 1);
			roomStyleMenu.setStyle(2);
			roomStyleMenu.setPadding(12, 12);
			roomStyleMenu.setScrollMode(0);
			for (i = 0; i < 4; i++) {
				int id = roomStyleMenu.addItem(-1, goodsNames[i]);
				roomStyleMenu.setItemValue(id, 0, i);
				roomStyleMenu.setItemValue(id, 2, goodsPrices[i]);
			}
			roomStyleMenu.visible = true;
			roomStyleMenu.selectable = true;
			roomStyleMenu.build();
			roomStyleMenu.setPage(0);
			roomStyleMenu.setScrollOffset(60);
			state++;
			break;
		case 1:
			break;
		case 2:
			if (roomStyleMenu != null) {
				roomStyleMenu.handleInput(input);

				int index = roomStyleMenu.getTapped(input);

				if (index >= 0) {
					// Tapping the goods that are already in use does nothing.
					if (index == counters[14]) {
						return;
					}

					selectedRoomStyle = index;

					if (isFlagSet(selectedRoomStyle + 50)) {
						sound.playSe(6);
						setYesNo("【" + goodsNames[selectedRoomStyle] + "】%r确认吗？");
						state = 20;
					} else {
						sound.playSe(6);
						setYesNo("【" + goodsNames[selectedRoomStyle] + "】%r确认购买吗？");
						state = 5;
					}
				}
			}
			switch (pendingAction) {
			case 0:
				showPageMenu(44);
				state = 10;
				return;
			case 1:
				sound.playSe(0);
				startFade(3, 4, 4);
				spriteManager.removeGroup(5);
				spriteManager.setCursor(0);
				return;
			default:
				return;
			}
		case 5:
			if (!confirmDialogOpen) {
				state = 2;

				if (endChoice == 0) {
					int price = goodsPrices[selectedRoomStyle];

					// With the discount counter above zero the price is halved with integer
					// division (25 becomes 12). Affordability is checked against that halved
					// price, and one discount is used up.
					if (counters[15] > 0) {
						price /= 2;
					}

					if (counters[6] < price) {
						sound.playSe(6);
						setSystemMessage("【金鱼】不足...");
						return;
					}
					setFlag(selectedRoomStyle + 50);
					counters[6] -= price;
					if (counters[15] > 0) {
						counters[15]--;
					}
					// A new purchase starts with an empty layout of -1 in all 30 slots.
					for (i = 0; i < 30; ++i) {
						collection[selectedRoomStyle][i] = -1;
					}
					saveData();
					sound.playSe(6);
					sound.playSe(8);
					setSystemMessage("【" + goodsNames[selectedRoomStyle] + "】%r已购买！");
					state = 6;
				}
			}
			return;
		case 6:
			if (!blocked) {
				sound.playSe(6);
				setYesNo("【" + goodsNames[selectedRoomStyle] + "】%r确认吗？");
				state = 20;
			}
			return;
		case 10:
			if (handleTouch()) {
				state = 1;
			}
			return;
		case 20:
			if (!confirmDialogOpen) {
				state = 2;
				if (endChoice == 0) {
					// The current layout is stored under the current goods index before that index
					// changes.
					for (i = 0; i < 30; i++) {
						collection[counters[14]][i] = slotIds[i];
					}
					sound.playSe(4);
					for (i = 0; i < 30; i++) {
						// Slots 0 and 7 are left as they are. Every other occupied slot is
						// emptied, and cats on it are harvested first.
						if (i != 0 && i != 7) {
							if (slotIds[i] >= 0) {
								for (int j = 0; j < 150; ++j) {
									if (!active[j] || !isOccupied(j) || catData[j][0] != i) {
										continue;
									}
									harvestCat(j, true);
								}
								slotIds[i] = -1;
								slotActive[i] = false;
							}

						}
					}

					for (i = 0; i < flagCount; i++) {
						itemOwned[i] = false;
					}

					counters[14] = selectedRoomStyle;
					saveData();
					// Cleared too, so that the yard's loadBackground loads the new style's set.
					input.releaseTexture(images[43]);
					images[43] = null;
					for (i = 0; i < 30; i++) {
						if (i != 0 && i != 7) {
							slotIds[i] = collection[counters[14]][i];
						}
					}
					refreshSlots();
					startFade(3, 4, 4);
					spriteManager.removeGroup(5);
					spriteManager.setCursor(0);
					return;
				}
			}
			return;
		default:
			return;
		}

		// Reached only from states 0 and 1. Every other state returns, so the buttons are rebuilt
		// once and state lands on 2.
		spriteManager.clear();
		busyA = false;
		busyB = false;
		spriteManager.addButton(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
		state = 2;
	}

	public void drawBanner() {
		// The animation restarts every 300 frames.
		if (tick % 300 == 0) {
			animators[1].play(1, 10);
		}

		animators[1].update();
		animators[1].draw(canvas, 114 - canvas.offsetX, 10 - canvas.offsetY, 0, 0);
	}

	public void refreshSlots() {
		// 释放已不在任何格子中使用的动画
		for (int i = 0; i < 111; ++i) {
			if (goodsSprites[i] == null) {
				continue;
			}

			int j = 0;
			// An animation is kept only if some non-empty slot still points at it through
			// animFrames[id][0].
			while (j < slotIds.length && (slotIds[j] < 0 || animFrames[slotIds[j]][0] != i)) {
				++j;
			}
			if (j < slotIds.length) {
				continue;
			}

			goodsSprites[i].release();
			goodsSprites[i] = null;
		}
		System.gc();
		// Both archives stay open while every slot is set up, then they are closed in reverse
		// order.
		input.openArchive(0, "anm_goods_anime");
		input.openArchive(1, "img_goods_main");

		for (int i = 0; i < slotIds.length; i++) {
			int id = slotIds[i];
			
			if (id < 0) {
				continue;
			}

			setGoodsAnimation(id, true, 0);
		}

		input.closeArchive(1);
		input.closeArchive(0);
		System.gc();
	}

	public void saveBackupSystem() {
		// 50000 * 3 / 5 = 30000, so only the first 30000 bytes of the system file are copied.
		byte[] buffer = new byte[BUFFER_LEN * 3 / 5];
		input.loadFile("savedata_system", buffer, true);
		input.writeFile("savedata_backup_system", buffer);
	}

	public void saveData() {
		saveGame(false);
	}

	// 该键在本帧刚被按下
	public boolean justUnlocked() {
		// This depends on prepare() copying flagsNow into flagsPrev each frame. A key held over
		// several frames is true only on the first one.
		if ((flagsNow & 0x1000000) != 0) {
			if ((flagsPrev & 0x1000000) == 0) {
				return true;
			}
		}
		return false;
	}

	public void updateOverlay() {
		// showOverlay is cleared every frame, so drawOverlay draws only in frames where the dialog
		// was open during update.
		showOverlay = false;

		if (!confirmDialogOpen) {
			return;
		}

		showOverlay = true;

		// Input is ignored until menuState counts down to zero.
		if (menuState > 0) {
			menuState--;
		} else {
			switch (pendingAction) {
			// Action 1 always answers with choice 1. Action 12 takes the choice from the sprite
			// manager.
			case 1:
				spriteManager.setCursor(cursorIndex);
				endChoice = 1;
				confirmDialogOpen = false;
				spriteManager.removeButton(30);
				spriteManager.removeButton(31);
				break;
			case 12:
				spriteManager.setCursor(cursorIndex);
				endChoice = spriteManager.getParam(0);
				confirmDialogOpen = false;
				spriteManager.removeButton(30);
				spriteManager.removeButton(31);
				break;
			default:
				break;
			}
		}
	}

	public void drawOverlay() {
		if (!confirmDialogOpen || !showOverlay) {
			return;
		}

		canvas.setColor(0, 0, 0, 64);
		canvas.fillScreen();
		// Alpha is reset to opaque before the box and text, so only the screen fill is dimmed.
		canvas.setColor(0, 0, 0, 255);
		canvas.drawImage(images[317], boxPos[0], boxPos[1] + dialogOffsetY, 0);
		canvas.setFontSize(30);

		for (int i = 0; i < 4; i++) {
			// Empty lines are skipped, but all four entries must be non-null.
			if (!overlayLines[i].equals("")) {
				canvas.drawString(overlayLines[i], boxPos[0] + 48, boxPos[1] + 36 + i * 36 + dialogOffsetY, 0);
			}
		}

		showOverlay = false;
	}
}

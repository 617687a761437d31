package jp.co.cymevan.nekoatsume;
import android.content.Intent;
import android.graphics.Bitmap;
import java.util.Random;

import jp.co.cymevan.common.AudioClip;
import jp.co.cymevan.engine.core.Animation;
import jp.co.cymevan.engine.core.BaseScreen;
import jp.co.cymevan.engine.core.FontRenderer;
import jp.co.cymevan.engine.core.Graphics;
import jp.co.cymevan.engine.core.Image;
import jp.co.cymevan.engine.core.Sprite;
import jp.co.cymevan.engine.core.TouchInput;

/**
 * Most fields are public or package-private, so classes in this package can read and write screen
 * state directly, bypassing this class's methods. Any such field may be changed from outside
 * between uses here.
 */
public class GameScreen extends BaseScreen {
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
	public GameView gameView;
	public int frameCount;
	public int sceneState;
	public int subState;
	public Graphics graphics;
	public FontRenderer fontRenderer;
	public TouchInput touchInput;
	public ItemTable itemTable;
	public SpriteManager spriteManager;
	public SoundPlayer soundPlayer;
	public int tick;
	public Random random;
	public EffectList effectList;
	public int catCount;
	public Sprite cursorSprite;
	int menuIndex;
	int menuCount;
	boolean menuOpen;
	int menuTimer;
	Image menuImage;
	int pageIndex;
	int pageCount;
	int pageScroll;
	float pageSpeed;
	int pageTarget;
	public int points;
	public MessageWindow messageWindow;
	AudioClip bgmClip;
	AudioClip seClip;
	public boolean paused;
	public boolean resumed;
	public boolean exitRequested;
	public String titleText;
	public String bodyText;
	public int resultCode;
	public Popup mainPopup;
	public Popup subPopup;
	public boolean popupVisible;
	int dragX;
	boolean dragging;
	boolean dragMoved;
	boolean dragReleased;
	Button backButton;
	int buttonX;
	int buttonY;
	int buttonState;
	boolean buttonPressed;
	int buttonTimer;
	boolean buttonLocked;
	Button leftButton;
	Button rightButton;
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
	public int selectedItem;
	private int headerX;
	private int headerY;
	private Image headerImage;
	private Image footerImage;
	private Image frameImage;
	private int bannerX;
	private Button bannerButton;
	private int bannerY;
	private boolean bannerShown;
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
	private Button closeButton;
	private int closeTimer;
	private boolean settingsOpen;
	private int settingsIndex;
	private int settingsState;
	private int soundVolume;
	private int musicVolume;
	private int effectVolume;
	private Button okButton;
	private int okTimer;
	private int noticeIndex;
	private int noticeCount;
	private int shopIndex;
	private int shopCount;
	private int shopState;
	private boolean shopOpen;
	private Intent pendingIntent;
	private int frameIndex;
	private Image photoImage;
	private Bitmap photoBitmap;
	private int photoState;
	private float photoScale;
	private float photoAngle;
	private boolean photoReady;
	private int photoIndex;
	private String photoPath;
	private boolean photoSaved;
	private Banner banner;
	private int albumIndex;
	private int albumCount;
	private Image albumImage;
	private Image albumFrameImage;
	private int albumScroll;
	private String albumTitle;
	private int albumState;
	private Button prevButton;
	private Button nextButton;
	private int slideX;
	private int slideY;
	private int slideTarget;
	private int slideSpeed;
	private int slideState;
	private int hintIndex;
	private int hintTimer;
	private AudioClip voiceClip;
	private int popupIndex;
	private int popupTimer;
	private int cursorX;
	private int cursorY;
	private int eventIndex;
	private int eventState;
	private int tutorialStep;
	private boolean tutorialShown;
	private int tutorialTimer;
	private AudioClip jingleClip;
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
	public boolean initialized = false;
	/**
	 * This is the only scalar field given a non-default starting value. Without the initializer it
	 * would start at 0.0F.
	 */
	private float albumScale = 1.5F;
	/**
	 * One element, so 0 is the only valid index, and that element stays null until something
	 * assigns it.
	 */
	public Animation[] animations = new Animation[1];
	/**
	 * Fixed at 10 entries, so valid indexes are 0 to 9. Assigning a new array to this public field
	 * changes that bound for every reader.
	 */
	public int[] catCounts = new int[10];
	/**
	 * Fixed at 50 ints, valid indexes 0 to 49, all starting at 0.
	 */
	public int[] flagBits = new int[50];
	/**
	 * Java bytes are signed, so each entry holds -128 to 127; adding 1 to 127 silently wraps to
	 * -128 with no exception. Code that needs the range 0 to 255 must read entries as (b & 0xFF).
	 */
	public byte[] ownedCounts = new byte[300];
	/**
	 * slotIds, slotActive and loaded all have 30 entries, so an index that is in range for one is
	 * in range for the other two. Resizing only one of them breaks that.
	 */
	public int[] slotIds = new int[30];
	public boolean[] slotActive = new boolean[30];
	public boolean[] loaded = new boolean[30];
	/**
	 * This array and every other one declared below without an initializer start as null. Indexing
	 * one before it is assigned throws NullPointerException, not an out-of-range error.
	 */
	public short[][] catData;
	public String[][] catNames;
	public short[][] catImgIds;
	public int[] catIds;
	public CatInfo[] catInfos;
	public String[] catLabels;
	public byte[][] catFlagBytes;
	public short[] itemIds;
	public short[] itemPrices;
	public String[] itemNames;
	public Image[] itemImages;
	public Sprite[] catSprites;
	public Sprite[] itemSprites;
	public Sprite[] iconSprites;
	public Image[] bgImages;
	public int[][][] catPositions;
	public int[][][] itemPositions;
	public int[][] placeRects;
	public String[] messageTexts;
	public int[] messageIds;
	public long[] visitTimes;
	public String[] giftMessages;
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
	public Image[] remodelImages;
	public Image[] thumbImages;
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
	private int[] backgroundIndex;
	private String[][][] backgroundImageNames;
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
	private int[] eventDates;
	private int[][] eventRects;
	private Image[] eventImages;
	private Image[] eventIcons;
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
	private Image[] photoImages;
	private float[][] spriteRects;
	private int[] indexMap;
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
	/**
	 * Public and null until assigned. Any use before assignment throws NullPointerException.
	 */
	public GActivity activity;
}

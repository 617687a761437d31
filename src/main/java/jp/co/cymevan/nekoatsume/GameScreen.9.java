package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import android.net.Uri;
import java.net.URLEncoder;
import jp.co.cymevan.lib.engine.Canvas2;
import jp.co.cymevan.lib.engine.Resources;
import jp.co.cymevan.lib.engine.Scene;
import jp.co.cymevan.lib.engine.SoundPlayer;
import jp.co.cymevan.lib.engine.Texture;

//
// 游戏界面类（含场景跳转）
//
public class GameScreen extends Scene {
	// 屏幕刷新计数器
	public int tick;

	public Canvas2 canvas;
	public Resources input;
	public SoundPlayer sound;
	public SpriteManager spriteManager;

	public int pendingAction;		// 待执行的行为

	// 访问网络（Http Request）
	public HttpRequest dialog2;
	public HttpRequest requestB;

	private long timeStamp;

	public int endChoice;

	private int state;		// 状态
	private int stateTimer;		// 状态计时器

	private float fadeAlpha;

	private int resultType;
	private int deltaSn;
	private int deltaGn;
	private int aikotobaCode;
	private int aikotobaFlag;

	private String dataString;

	private AdvAppManager itemList2;

	private int focusRow;

	private int nextState;	// 系统消息关闭后要进入的状态

	private String lastAikotoba;

	public byte[] ownedCounts = new byte[300]; // 個数
	public boolean[] collectable = new boolean[30];
	public short[][] catData;
	public Texture[] images;
	public int[] counters;	// 游戏数值
	public boolean inputPending;
	public String[][] textTable;
	public boolean[] loaded;
	public int[] animGroups;
	public int[][] animFrames;
	public Texture[] backgroundImages;
	boolean optionFlag;
	String[] labels2;	// 合言葉的历史
	int[] dialogIds;
	String statusText;	// 发送反馈时的版本号
	private boolean busyA;
	private boolean busyB;
	public String aikotobaUrl;
	public String enqueteUrl;
	private int[] buyPoint;
	private int[] rightPanelPos;
	private boolean inputLocked;	// 输入锁定标志
	private String aikotobaWord;	// 合言葉的文字
	private boolean blocked;
	private int advice;
	public boolean confirmDialogOpen;	// 确认框标志
	public GActivity activity;

	static final int DEFAULT_ADV_1 = 25;

	private void drawPanels() {

		canvas.drawImage(images[283], buyPoint[0]-146, buyPoint[1]+14, 0);
		canvas.drawImage(images[278], buyPoint[0]-20, buyPoint[1]+6, 0);
		// The filled bar is counters[3] * 33 pixels wide, and the knob sits at -40 plus that
		// width. A value of 3 gives a 99-pixel bar with the knob at offset 59.
		canvas.drawImageRegion(images[279], 0, 0, counters[3]*33, 51, buyPoint[0]-20, buyPoint[1]+6, 0);
		canvas.drawImage(images[282], buyPoint[0]-40 + counters[3]*33, buyPoint[1]-8, 0);

		canvas.drawImage(images[284], rightPanelPos[0]-146, rightPanelPos[1]+14, 0);
		canvas.drawImage(images[278], rightPanelPos[0]-20, rightPanelPos[1]+6, 0);
		canvas.drawImageRegion(images[279], 0, 0, counters[2]*33, 51, rightPanelPos[0]-20, rightPanelPos[1]+6, 0);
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

	private void handleCommand() {
		// aikotobaWord is normalised to "" so the equals check below can't get a null.
		if ( aikotobaWord == null ) { aikotobaWord = ""; }
		if (aikotobaWord.equals("")) {
			// Until a word exists, this polls requestB each call. Once it is no longer busy, its
			// response is handed to getTodayAikotoba.
			if( requestB != null && !requestB.busy ) {
				dataString = requestB.response;
				requestB = null;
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
				sound.play(1);
				inputLocked = false;
				postReturnTask();
				spriteManager.setMode(5);
				spriteManager.activate(0);
				spriteManager.addArea(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
				break;

			case(27): {
				postReturnTask();
				sound.play(7);
				Uri uri = Uri.parse("market://details?id=com.example.game");
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			}

			case(28):
				postReturnTask();
				sound.play(7);
				if (isAppInstalled("com.twitter.android")) {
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
				if ((spriteManager.getSelected(0) >= 0) && (spriteManager.getSelected(0) < itemList2.pollLoad())) {
					final String link = itemList2.getIconLink(spriteManager.getSelected(0));
					if (link != null) {
						sound.play(0);
						Uri uri = Uri.parse(link);
						activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}
				break;

			case(41):
				if (focusRow >= 15) {
					inputLocked = false;
					postReturnTask();
					spriteManager.setMode(5);
					spriteManager.activate(0);
					sound.play(0);
					startFade(14, 4, 4);
					spriteManager.setMode(5);
					spriteManager.activate(0);
				}
				break;
			}

		}
	}

	private void drawItems() {
		drawRowLabel(0);
		canvas.drawImage(images[257], 320, 282, 1);
		// 道具類
		drawRowLabel(1);
		int count=itemList2.pollLoad();
		for (int i = 0; i < count; i++) {
			Texture icon = itemList2.getIcon(i);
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

	private void updateStateMachine() {
		switch(state) {
		// No break after case 0: it continues into case 1 in the same call, so the touch areas are
		// built on the very first update.
		case(0):
			onButtonPressed(13);
			state=1;
			// go to 1
		case(1):
			spriteManager.clearAll();
			busyA = false;
			busyB = false;
			spriteManager.addArea(0, 230, 230, -1, null, 10 - canvas.offsetX, 10 - canvas.offsetY, 122, 128, 0, 0);
			spriteManager.addArea(1, 16, 16, -1, null, 152, 258, 336, 72, 38, 0);
			spriteManager.addArea(2, 25, 25, -1, null, 152, 455, 336, 72, 39, 0);
			spriteManager.addArea(4, 21, 21, -1, null, 183, 736, 274, 72, 45, 0);
			state=2;
			break;
		case(2):
			inputPending = false;
			spriteManager.resetState(1);
			switch (pendingAction) {
			case 0:
				showPageMenu(37);
				state = 10;
				break;
			case 1:
				sound.play(0);
				startFade(3, 4, 4);
				spriteManager.setMode(5);
				spriteManager.activate(0);
				break;
			case 38: // 输入合言葉
				startInputActivity();
				state = 200;
				spriteManager.disable(1);
				break;
			case 39: // 发送反馈
				startFeedbackActivity();
				state = 500;
				spriteManager.disable(1);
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
				activity.startActivity(i);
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
			// activity.purchaseResult is read.
			if (stateTimer>0) {
				spriteManager.resetState(1);
				inputPending = false;
				if( activity.purchaseResult == null || activity.purchaseResult.equals( "" ) ) {
					state=2;
				} else {
					String url = aikotobaUrl + "aiko=" + activity.purchaseResult
							+ "&sn=" + counters[5]
							+ "&gn=" + counters[6];
					if(!startRequestB(url)) {
						state = 290;//「通信異常」
						break;
					}
					state=202;
				}
			} else stateTimer++;
			break;
		case(202): // 等待合言葉认证的回应
			if ( dialog2 != null && !dialog2.busy ) {
				dataString = dialog2.response;
				dialog2 = null;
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
							// reset to 0 first, so labels2 is always indexed with 0..4.
							if( counters[18] < 0 || counters[18] > 5 ) counters[18] = 0;
							aikotobaWord=activity.purchaseResult;
							labels2[counters[18]%5]=aikotobaWord;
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
							sound.play(7);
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
								sound.play(7);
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
							sound.play(7);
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
			break;
		case(300): case 310:
			if (stateTimer> 5) {
				if (input.isTapped()) {
					sound.play(9);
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
				sound.play(11);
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
				sound.play(4);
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
				sound.play(4);
			case(0):
			case(1):
			case(2):
			case(3):
				fadeAlpha -= 0.1f;
				break;
			case(30):
				fadeAlpha = 1.0f;
				sound.play(6);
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
					sound.play(7);
				}

				state = 422;
				if (input.isTapped()) {
					state=2;
					sound.play(0);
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
				if( activity.feedbackBody.equals("") ) {
					state=2;
				} else {

					// 把会破坏请求的字符换成全角字符
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "\n","｜" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, " ", "_" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "&", "＆" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "%", "％" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "#", "＃" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "?", "？" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "!", "！" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "\"", "”" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "+", "＋" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "-", "－" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, ";", "；" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "@", "＠" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "/", "／" );
					activity.feedbackBody = Resources.replace( activity.feedbackBody, "\\", "￥" );

					String url = enqueteUrl
							+ "os=0"
							+ ( "&" + "ver=" ) + statusText
							+ ( "&" + "sn=" ) + counters[5]
							+ ( "&" + "gn=" ) + counters[6]
							+ ( "&" + "name=" ) + activity.feedbackSubject
							+ ( "&" + "mes=" ) + activity.feedbackBody;
					if(!startRequestB(url)) {
						state = 290;//「通信異常」
					} else {
						state=502;
					}
				}
			} else stateTimer++;
			break;
		case(502): // 等待反馈发送的回应
			if ( dialog2 != null && !dialog2.busy ) {
				dataString = dialog2.response;
				dialog2 = null;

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
}

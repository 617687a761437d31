package jp.co.cymevan.nekoatsume;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import jp.co.cymevan.engine.core.Canvas2;
import jp.co.cymevan.engine.core.Scene;
import jp.co.cymevan.engine.core.Texture;

public class GameScreen extends Scene {
    private static final int HISTORY_MAX = 100;
    private static final int I_CAT_TYPE   = 4;
    private static final int I_NEXT_POS   = 3;
    private static final int I_POS        = 2;
    public Canvas2 canvas;
    public SpriteManager spriteManager;
    public Random random;
    public int counterB;
    private String lastSavedPath;
    public short[][] catData;
    public Texture[] images;
    public int[][][] layouts;
    public int[][]   offsets;
    public int[] counters;
    public int[] animStart;
    public short[] counts;
    public short[][] catSubTable;
    public String[][] labels;
    public boolean[][] enabled;
    public int[][] imageIndices;
    boolean loaded3;
    private int[] indexMap;
    private int[] moveTargets;
    public GActivity activity;

    // itemKey packs a row in its upper 16 bits and a column in its lowest 8 bits
    private void drawItem(int type, int itemKey, float x, float y, int width) {
        int anchor = 1;
        switch (type) {
            case 1: {
                float textX = x + 44.0F;
                // The upper bits select the row and the low 8 bits the column. An enabled item is
                // shifted by half the width with anchor 1; a disabled one keeps anchor 0.
                if (this.enabled[itemKey >> 16][itemKey & 255]) {
                    textX += (float) (width / 2 - 44);
                } else {
                    anchor = 0;
                }

                this.canvas.setRgba(0, 0, 0, 255);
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

    private void drawSprite(int id, int layoutIdx, int x, int y, int arg4, int arg5) {
        // A nonzero counters[16] draws the fixed rectangle from offsets in place of the layout.
        if (this.counters[16] == 0) {
            this.spriteManager.drawSprite(id, this.layouts[layoutIdx], x, y, arg4, arg5);
        } else {
            this.spriteManager.drawSpriteRect(id, 1000, 1000, -1, null,
                    x + this.offsets[layoutIdx][0], y + this.offsets[layoutIdx][1],
                    this.offsets[layoutIdx][2], this.offsets[layoutIdx][3], arg4, arg5);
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
        if (counterB == HISTORY_MAX) {
            // The oldest entry's two amount columns are added to the running totals before it is
            // dropped, so nothing is lost.
            counters[5] += catSubTable[0][2];
            counters[6] += catSubTable[0][3];
            removeEntry(0);
        }

        // 現在の counterB スロットへ新エントリを記録
        catSubTable[counterB][0] = (short) catIdx;
        catSubTable[counterB][1] = catData[catIdx][7];
        // With position 0, the entry holds an award in column 3 and 0 in column 2, at a 4% chance
        // when catData[catIdx][0] exceeds 7 and 8% otherwise. Any other entry holds milk in column
        // 2 and 0 in column 3.
        if (catData[catIdx][I_POS] == 0
                && random.nextInt(100) < (catData[catIdx][0] > 7 ? 4 : 8)) {
            catSubTable[counterB][2] = 0;
            int award = catData[catIdx][6] * 1 / 2;
            if (catData[catIdx][8] == 5) {
                award = award * 100 / 160;
            }
            if (award < 1) award = 1;
            catSubTable[counterB][3] = (short) award;
        } else {
            catSubTable[counterB][2] = (short) milkAmount;
            catSubTable[counterB][3] = 0;
        }
        counterB++;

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
                this.canvas.setRgb(rgb[0], rgb[1], rgb[2]);
                // Ten characters are consumed: '@', "cc", six hex digits and one terminator.
                text = text.substring(10);
            } else if (tag.equals("cb")) {
                this.canvas.setRgb(this.moveTargets[0], this.moveTargets[1], this.moveTargets[2]);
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
            this.canvas.setRgba(0, 0, 0, 192);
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

}

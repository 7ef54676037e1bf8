/*
 * Static helpers that describe a stage: its name string resource, a numeric label and a dashed
 * label for a level, and how many locks the stage has.
 */
package com.sydarex.bendthelight;

public class StageInfo {

    /**
     * Only stages 1 to 16 have their own name in nameRes; every other stage shares
     * stage_update_name.
     */
    public static final int STAGE_COUNT = 20;


    static int nameRes(int stage) {
        switch (stage) {
        case 1: return R.string.stage01_name;
        case 2: return R.string.stage02_name;
        case 3: return R.string.stage03_name;
        case 4: return R.string.stage04_name;
        case 5: return R.string.stage05_name;
        case 6: return R.string.stage06_name;
        case 7: return R.string.stage07_name;
        case 8: return R.string.stage08_name;
        case 9: return R.string.stage09_name;
        case 10: return R.string.stage10_name;
        case 11: return R.string.stage11_name;
        case 12: return R.string.stage12_name;
        case 13: return R.string.stage13_name;
        case 14: return R.string.stage14_name;
        case 15: return R.string.stage15_name;
        case 16: return R.string.stage16_name;
        default: return R.string.stage_update_name;
        }
    }

    /**
     * Packs stage and level into one number, so stage 3 level 7 gives "307". Labels stay unique
     * only while level stays between 0 and 99, since stage 1 level 100 and stage 2 level 0 both
     * give "200".
     */
    public static String levelName(int stage, int level) {
        return String.valueOf(stage*100+level);
    }

    public static String title(int stage, int level) {
        return String.valueOf(stage)+"-"+level;
    }


    /**
     * Stages 7, 10, 11 and 13 give 2, and stages 14 to 16 give 3. Every other value, out-of-range
     * values included, gives 1.
     */
    public static int lockCount(int stage) {
        switch(stage){
        case 7: return 2;
        case 10: return 2;
        case 11: return 2;
        case 13: return 2;
        case 14: return 3;
        case 15: return 3;
        case 16: return 3;
        default: return 1;
        }
    }
}

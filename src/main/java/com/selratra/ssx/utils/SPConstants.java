/*
 * Holds shared string key constants, plus a helper that steps a speed value through a fixed cycle.
 */
package com.selratra.ssx.utils;

public class SPConstants {

    public static final String CURRENT_CONTENT = "current_content";
    public static final String TO_QUESTION_INDEX = "to_question_index";
    public static final String EXERCISE = "exercise";
    public static final String TEACHER_TEACH = "teacher_teach";
    public static final String AI_TEACH = "ai_teach";
    public static final String ADD_COURSE = "add_course";
    public static final String DELETE_COURSE = "delete_course";
    public static final String REFRESH_COURSE = "refresh_course";

    /**
     * Cycles 1.0 to 1.25 to 1.5 to 1.75 to 2.0 and back to 1.0. Exact float equality works here
     * because each of these values is exactly representable in binary. Any other input, such as
     * 1.1f, is returned unchanged.
     */
    public static float resolveSpeed(float speed) {
        if (speed == 1.0f) {
            return 1.25f;
        } else if (speed == 1.25f) {
            return 1.5f;
        } else if (speed == 1.5f) {
            return 1.75f;
        } else if (speed == 1.75f) {
            return 2.0f;
        } else if (speed == 2.0f) {
            return 1.0f;
        }
        return speed;
    }

}

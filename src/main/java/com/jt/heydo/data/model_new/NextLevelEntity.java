package com.jt.heydo.data.model_new;

import com.jt.heydo.core.base.entity.BaseEntity;

/**
 * Reply to the level request: the current and next level and the user's experience.
 */
public class NextLevelEntity extends BaseEntity {
    private LevelInfo current_level_info;
    private LevelInfo next_level_info;
    private long current_experience;

    public LevelInfo getCurrentLevelInfo() {
        return current_level_info;
    }

    public LevelInfo getNextLevelInfo() {
        return next_level_info;
    }

    public long getCurrent_experience() {
        return current_experience;
    }

    /**
     * A level and its experience value.
     */
    public static class LevelInfo {
        private int grade;
        private long experience;

        public int getGrade() {
            return grade;
        }

        public long getExperience() {
            return experience;
        }
    }
}

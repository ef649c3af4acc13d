/*
 * Maps a numeric user level to a badge icon, a background color and a tier enum, grouping levels
 * in blocks of ten. setLevelLayout parses the level string and applies the icon, the text and the
 * color to a view that must contain level_image and level_tv. Level 100 has its own icon and
 * color. Levels 91 to 99 reuse the icon and color of levels 81 to 90.
 */
package com.jt.heydo.uitl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jt.heydo.R;

/**
 * 等级view
 *
 */
public class LevelUtil {

	public static enum Level {
		LEVEL1, LEVEL2, LEVEL3, LEVEL4, LEVEL5, LEVEL6, LEVEL7, LEVEL8, LEVEL9, LEVEL10
	}
	
	public static void setLevelLayout(View level_view, String msg_level) {

		// An empty string counts as level 1. A non-numeric string makes Integer.valueOf throw
		// NumberFormatException.
		if (TextUtils.isEmpty(msg_level)) {
			msg_level = "1";
		}
		int levelInt = Integer.valueOf(msg_level);
		ImageView level_image = (ImageView) level_view.findViewById(R.id.level_image);
		TextView level_tv = (TextView) level_view.findViewById(R.id.level_tv);
		level_image.setImageResource(LevelUtil.getLevelDrawableRes(levelInt));
		level_tv.setText(msg_level);
		level_view.setBackgroundResource(LevelUtil.getLevelBackColor(levelInt));

	}

	 /**
	  * Rounds up to the next block of ten: 25 gives 2 plus 1 for the remainder, so 3 and LEVEL3,
	  * while 30 gives exactly 3. Zero or a negative level gives LEVEL1, 100 gives LEVEL10 and any
	  * other level above 90 gives LEVEL9.
	  */
	 public static Level getLevel(int level) {

		if (level <= 0) {
			return Level.LEVEL1;
		} else if (level == 100) {
			return Level.LEVEL10;
		} else {
			int num = level / 10;
			if (level % 10 > 0) {
				num += 1;
			}
			switch (num) {
			case 1:
				return Level.LEVEL1;
			case 2:
				return Level.LEVEL2;
			case 3:
				return Level.LEVEL3;
			case 4:
				return Level.LEVEL4;
			case 5:
				return Level.LEVEL5;
			case 6:
				return Level.LEVEL6;
			case 7:
				return Level.LEVEL7;
			case 8:
				return Level.LEVEL8;
			case 9:
				return Level.LEVEL9;
			case 10:
				return Level.LEVEL9;
			default:
				return Level.LEVEL9;
			}
		}

	}


	public static int getLevelDrawableRes(int level) {

		int levelDrawable = R.drawable._100;
		if (level != 100) { 
			// Uses the same blocks as getLevel: levels 1 to 10 give 1 and levels 11 to 20 give 2.
			// Level 0 also lands in block 1, because integer division truncates toward zero.
			// Levels above 100 match no case and keep the level 100 icon.
			int num = (level - 1) / 10 + 1;
			switch (num) {
			case 1:
				levelDrawable = R.drawable._1;
				break;
			case 2:
				levelDrawable = R.drawable._11;
				break;
			case 3:
				levelDrawable = R.drawable._21;
				break;
			case 4:
				levelDrawable = R.drawable._31;
				break;
			case 5:
				levelDrawable = R.drawable._41;
				break;
			case 6:
				levelDrawable = R.drawable._51;
				break;
			case 7:
				levelDrawable = R.drawable._61;
				break;
			case 8:
				levelDrawable = R.drawable._71;
				break;
			case 9:
				levelDrawable = R.drawable._81;
				break;
			case 10:
				levelDrawable = R.drawable._81;
				break;
			}

		}

		return levelDrawable;

	}

	public static int getLevelBackColor(int level) {

		int levelColor = R.color.level_color1;
		if (level == 100) {
			levelColor = R.color.level_color10;
		} else {
			// Block 1 has no case and keeps the initial level_color1. Blocks beyond 10 match no
			// case and keep it as well.
			int num = (level - 1) / 10 + 1;
			switch (num) {
			case 2:
				levelColor = R.color.level_color2;
				break;
			case 3:
				levelColor = R.color.level_color3;
				break;
			case 4:
				levelColor = R.color.level_color4;
				break;
			case 5:
				levelColor = R.color.level_color5;
				break;
			case 6:
				levelColor = R.color.level_color6;
				break;
			case 7:
				levelColor = R.color.level_color7;
				break;
			case 8:
				levelColor = R.color.level_color8;
				break;
			case 9:
				levelColor = R.color.level_color9;
				break;
			case 10:
				levelColor = R.color.level_color9;
				break;
			}

		}

		return levelColor;

	}

}

/*
 * Holds a shared static table of level difficulty values.
 */
package ru.telbemex.hunt;

public class LevelTypes {
		public static final int[] levelDifficult = {1,2};
}

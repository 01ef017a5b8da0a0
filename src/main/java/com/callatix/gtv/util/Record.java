/*
 * Maps a horizontal position to a score from 1 to 10 that is highest near either edge of a span of
 * the given width.
 */
package com.callatix.gtv.util;

public class Record {
	public int getDegrees(float point, float width) {
		float offset = 0.0f;
		int score = 0;
		offset = point;
		// The left quarter is cut into tenths scored 10 down to 1. With width 400, point 5 scores
		// 10 and point 95 scores 1.
		if (offset < width / 4 / 10) {
			score = 10;
		} else if (offset < width / 4 / 5) {
			score = 9;
		} else if (offset < width / 4 * 3 / 10) {
			score = 8;
		} else if (offset < width / 4 * 2 / 5) {
			score = 7;
		} else if (offset < width / 4 * 5 / 10) {
			score = 6;
		} else if (offset < width / 4 * 3 / 5) {
			score = 5;
		} else if (offset < width / 4 * 7 / 10) {
			score = 4;
		} else if (offset < width / 4 * 4 / 5) {
			score = 3;
		} else if (offset < width / 4 * 9 / 10) {
			score = 2;
		} else if (offset < width / 4) {
			score = 1;
		} else {
			// From the left quarter onward, the offset is measured from the three-quarter mark.
			// With width 400, point 390 gives 90 and scores 9. Any point at or before the mark,
			// the middle half included, scores 1.
			if (offset - 3 * width / 4 > width / 4 * 9 / 10) {
				score = 10;
			} else if (offset - 3 * width / 4 > width / 4 * 4 / 5) {
				score = 9;
			} else if (offset - 3 * width / 4 > width / 4 * 7 / 10) {
				score = 8;
			} else if (offset - 3 * width / 4 > width / 4 * 3 / 5) {
				score = 7;
			} else if (offset - 3 * width / 4 > width / 4 * 5 / 10) {
				score = 6;
			} else if (offset - 3 * width / 4 > width / 4 * 2 / 5) {
				score = 5;
			} else if (offset - 3 * width / 4 > width / 4 * 3 / 10) {
				score = 4;
			} else if (offset - 3 * width / 4 > width / 4 / 5) {
				score = 3;
			} else if (offset - 3 * width / 4 > width / 4 / 10) {
				score = 2;
			} else {
				score = 1;
			}
		}
		return score;

	}
}

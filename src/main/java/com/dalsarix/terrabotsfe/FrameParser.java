/*
 * Does no GL or audio work itself; the Frame it returns runs its commands later, in Frame.play.
 */
package com.dalsarix.terrabotsfe;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a render string into a Frame. Commands are separated by ';' and a command's numbers by
 * ','; the first number is the command's code and the rest are its arguments.
 */
public class FrameParser {

	public static Frame parse(String renderString) {
		List<Integer> codes = new ArrayList<Integer>();
		List<float[]> args = new ArrayList<float[]>();
		// String.split drops trailing empty pieces, and blank commands are skipped, so a trailing
		// ';' adds nothing.
		for (String command : renderString.split(";")) {
			if (command.trim().length() == 0) {
				continue;
			}
			String[] numbers = command.split(",");
			// The code is parsed as a float and truncated, so "2.0" is code 2; a number that does
			// not parse throws NumberFormatException out of parse.
			codes.add((int) Float.parseFloat(numbers[0]));
			float[] values = new float[numbers.length - 1];
			for (int i = 1; i < numbers.length; i++) {
				values[i - 1] = Float.parseFloat(numbers[i]);
			}
			args.add(values);
		}
		return new Frame(codes, args);
	}
}

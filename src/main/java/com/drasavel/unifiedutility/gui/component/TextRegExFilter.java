package com.drasavel.unifiedutility.gui.component;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets an edit into the document only when the whole text after it still matches the regular
 * expression (the setting's pattern from the printer configuration file).
 */
public class TextRegExFilter extends DocumentFilter {

	private Pattern mPattern;

	public TextRegExFilter(String regex) {
		mPattern = Pattern.compile(regex);
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		// An insert is handled as a replace of zero characters, so it gets the same whole-text
		// check.
		replace(fb, offset, 0, string, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		String current = fb.getDocument().getText(0, fb.getDocument().getLength());
		// Builds the text as it would be after the edit, with null counted as empty. For example,
		// "12" with offset 1, length 0 and "3" gives "132".
		String result = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
		if (mPattern.matcher(result).matches()) {
			fb.replace(offset, length, text, attrs);
		}
	}

	@Override
	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
		// A removal is checked too, so a deletion is refused when the shorter text no longer
		// matches.
		replace(fb, offset, length, "", null);
	}
}

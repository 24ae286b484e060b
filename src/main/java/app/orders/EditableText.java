/*
 * Holds a piece of text and inserts strings into it under a length cap, with mode choosing how
 * inserted characters are filtered. Reads go through charAt and length. insertText rebuilds text
 * from three parts: the part before the position, the new characters (possibly trimmed), and the
 * part after it. It returns how many characters it added. Mode 0 inserts characters as given; any
 * other mode drops dashes first.
 */
package app.orders;

public final class EditableText {
    public int mode;
    public String text;

    public EditableText() {
    }

    /**
     * Starts with empty text; the no-argument constructor leaves text null until it is assigned.
     */
    public EditableText(int mode) {
        this.mode = mode;
        this.text = "";
    }

    /**
     * Both branches read text directly, so mode does not change the result.
     */
    public char charAt(int position) {
        switch (this.mode) {
            case 0:
                return this.text.charAt(position);
            default:
                return this.text.charAt(position);
        }
    }

    public int length() {
        switch (this.mode) {
            case 0:
                return this.text.length();
            default:
                return this.text.length();
        }
    }

    /**
     * Returns 0 and leaves text unchanged for null or empty input. Example: text "abcd", position
     * 2, maxlength 6, newChars "xyz": the part before is "ab" and the part after is "cd". Since
     * 3+4 exceeds 6, only "xy" is kept, text becomes "abxycd" and 2 is returned.
     */
    public int insertText(int position, int maxlength, String newChars) {
        int mode = this.mode;
        String tempText1 = "";
        int newLen = 0;
        switch (mode) {
            case 0:
                if (newChars != null && !newChars.equals("")) {
                    if (position < 0) {
                        throw new IllegalArgumentException(
                                "Start position must be non-negative");
                    }

                    if (position > this.text.length()) {
                        throw new IllegalArgumentException(
                                "Start position must be less than the actual text length");
                    }

                    newLen = newChars.length();
                    String tempText = position > 0 ? this.text.substring(0, position) : "";

                    // When position equals the text length the tail stays empty, so the insert
                    // becomes an append.
                    if ((position >= 0) && (position < this.text.length())) {
                        tempText1 = this.text.substring(position, this.text.length());
                    }
                    int currentLen = this.text.length();
                    // The cap counts the whole resulting text, so only the first maxlength minus
                    // current-length new characters are kept.
                    if (newChars.length() + currentLen > maxlength) {
                        newLen = maxlength - this.text.length();
                        newChars = newChars.substring(0, newLen);
                    }
                    this.text = tempText.concat(newChars).concat(tempText1);
                }
                return newLen;
            default:
                if (newChars != null && !newChars.equals("")) {
                    if (position < 0) {
                        throw new IllegalArgumentException(
                                "Start position must be non-negative");
                    }

                    if (position > this.text.length()) {
                        throw new IllegalArgumentException(
                                "Start position must be less than the actual text length");
                    }

                    // dashes are not kept in this mode
                    String cleanChars = newChars.replace("-", "");
                    // The count and the cap apply after dashes are removed, so "12-34" counts as 4
                    // characters.
                    newLen = cleanChars.length();
                    String tempText = position > 0 ? this.text.substring(0, position) : "";

                    if ((position >= 0) && (position < this.text.length())) {
                        tempText1 = this.text.substring(position, this.text.length());
                    }
                    int currentLen = this.text.length();
                    if (cleanChars.length() + currentLen > maxlength) {
                        newLen = maxlength - this.text.length();
                        cleanChars = cleanChars.substring(0, newLen);
                    }
                    this.text = tempText.concat(cleanChars).concat(tempText1);
                }
                return newLen;
        }
    }
}

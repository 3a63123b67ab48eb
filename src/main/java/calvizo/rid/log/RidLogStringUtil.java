/*
 * Normalizes text in two ways: it trims ASCII and ideographic spaces from both ends, and it maps
 * full-width digits, punctuation and Latin letters to ASCII. Character sets are ordered
 * CharacterBlock instances. CharacterMapping pairs a full-width block with an ASCII block element
 * by element in insertion order, so the order of codes in JISX0208 decides each target.
 * CharacterBlock also has debug printers that list its characters sorted by their encoded value in
 * a chosen charset.
 */
package calvizo.rid.log;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class RidLogStringUtil {
    /**
     * These are the only two separators trim recognises: ASCII space and the ideographic space
     * U+3000. Tabs and other whitespace count as ordinary characters.
     */
    private static final String sSingleSpace = " ";
    private static final String sDoubleSpace = "　";

    static String trim(String text) {
        if (text == null) {
            return "";
        }

        int length = text.length();
        final StringBuilder strBuilder = new StringBuilder(length);
        StringBuilder wsBuffer = new StringBuilder(length);
        for (int i = 0, beginFlag = 0; i < length; i++) {
            String ch = text.substring(i, i + 1);
            if (beginFlag == 0) {
                if (sDoubleSpace.equals(ch) || sSingleSpace.equals(ch)) {
                    continue;
                }
                beginFlag = 1;
                strBuilder.append(ch);
            } else if ((sDoubleSpace.equals(ch)) || (sSingleSpace.equals(ch))) {
                wsBuffer.append(ch);
            } else {
                if (wsBuffer.length() > 0) {
                    strBuilder.append(wsBuffer);
                    wsBuffer = new StringBuilder();
                }
                strBuilder.append(ch);
            }
        }
        return strBuilder.toString();
    }

    /**
     * The three passes touch disjoint sets, so their order does not change the result. Null passes
     * through as null, and characters outside the tested blocks, U+3000 among them, are left as
     * they are.
     */
    static String convertAllZenToHan(String text) {
        return convertAlphaZenToHan(convertSymbolZenToHan(convertNumberZenToHan(text)));
    }

    private static String convertNumberZenToHan(String text) {
        if (text == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (JISX0208.DIGIT.contains(c)) {
                c = CharacterMapping.TO_HALFWIDTH_DIGIT.map(c);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private static String convertSymbolZenToHan(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (JISX0208.PUNCT.contains(c)) {
                c = CharacterMapping.TO_HALFWIDTH_PUNCT.map(c);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private static String convertAlphaZenToHan(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (JISX0208.ALPHA_CAPITAL.contains(c) || JISX0208.ALPHA_SMALL.contains(c)) {
                c = CharacterMapping.TO_HALFWIDTH_ALPHA.map(c);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * A set of characters that can nest other blocks. LinkedHashSet keeps insertion order for both
     * sets, and CharacterMapping relies on that order when it pairs blocks position by position.
     */
    private static class CharacterBlock {
        private Set<CharacterBlock> children = new LinkedHashSet<>();
        private Set<Character> codePoints = new LinkedHashSet<>();

        CharacterBlock() {
        }

        CharacterBlock add(int... codes) {
            for (int code : codes) {
                this.codePoints.add((char) code);
            }
            return this;
        }

        /**
         * Both bounds are inclusive, so addRange(0x30, 0x39) adds ten characters; each int is cast
         * to char, keeping its low 16 bits.
         */
        CharacterBlock addRange(int start, int end) {
            for (int i = start; i <= end; i++) {
                this.codePoints.add((char) i);
            }
            return this;
        }

        CharacterBlock addBlock(CharacterBlock... blocks) {
            for (CharacterBlock block : blocks) {
                this.children.add(block);
            }
            return this;
        }

        /**
         * Returns a new ordered set holding this block's own code points first, then each child's
         * characters in the order the children were added; a duplicate stays at its first
         * position.
         */
        Set<Character> getCharacters() {
            Set<Character> chars = new LinkedHashSet<>(codePoints);
            for (CharacterBlock block : children) {
                chars.addAll(block.getCharacters());
            }
            return chars;
        }

        /**
         * Flattens the children into this block's own set so that contains scans one set;
         * membership is unchanged.
         */
        CharacterBlock optimize() {
            if (!this.children.isEmpty()) {
                this.codePoints = getCharacters();
                this.children = Collections.emptySet();
            }
            return this;
        }

        /**
         * Sums sizes without removing duplicates, so the result can exceed getCharacters().size().
         */
        public int count() {
            int count = this.codePoints.size();
            for (CharacterBlock child : children) {
                count += child.count();
            }
            return count;
        }

        public boolean contains(char c) {
            if (this.codePoints.contains(c)) {
                return true;
            }
            for (CharacterBlock child : children) {
                if (child.contains(c)) {
                    return true;
                }
            }
            return false;
        }

        public String debugJISX0201(boolean describe, int codePerLine) {
            return debugPrint(Charset.forName("JIS_X0201"), describe, codePerLine);
        }

        public String debugJISX0208(boolean describe, int codePerLine) {
            return debugPrint(Charset.forName("x-JIS0208"), describe, codePerLine);
        }

        public String debugWindows31J(boolean describe, int codePerLine) {
            return debugPrint(Charset.forName("windows-31j"), describe, codePerLine);
        }

        /**
         * Keys each character by its code in cs in a TreeMap, so output is sorted by that code,
         * and characters with the same code collapse to the last one seen. Each line starts with
         * "\t * " and breaks after codePerLine entries, and the !hasNext test flushes the final
         * partial line. The \s field shows the code in cs.
         */
        private String debugPrint(Charset cs, boolean describe, int codePerLine) {
            Iterator<Character> it = getCharacters().iterator();

            Map<Integer, DebugCharInfo> sjisCodeHash = new TreeMap<>();
            while (it.hasNext()) {
                char c = it.next();
                DebugCharInfo charInfo = new DebugCharInfo(cs, c);
                sjisCodeHash.put(charInfo.getJisCode(), charInfo);
            }

            String delimiter = " ";
            StringBuilder builder = new StringBuilder();

            StringBuilder line = new StringBuilder();
            int count = 0;
            Iterator<Map.Entry<Integer, DebugCharInfo>> entryIt = sjisCodeHash.entrySet().iterator();
            while (entryIt.hasNext()) {
                Map.Entry<Integer, DebugCharInfo> entry = entryIt.next();
                int sjis = entry.getKey();
                DebugCharInfo charInfo = entry.getValue();
                if (line.length() != 0) {
                    line.append(delimiter);
                }
                char c = charInfo.getChar();
                if (describe) {
                    line.append("'");
                    line.append(c);
                    line.append("'");

                    line.append("[");
                    line.append("\\u");
                    line.append(hex(c));
                    line.append("]");

                    line.append("[");
                    line.append("\\s");
                    line.append(hex(sjis));
                    line.append("]");
                } else {
                    line.append(c);
                }
                count++;
                if (count >= codePerLine || !entryIt.hasNext()) {
                    builder.append("\t * ").append(line.append("\n"));
                    line = new StringBuilder();
                    count = 0;
                }
            }
            return builder.toString();
        }

        /**
         * Uppercases the value and left-pads it with zeros to at least four digits. For 0x41 the
         * text is "41"; the loop runs for i = 1 and 2 and gives "0041". Five or more digits are
         * left as they are.
         */
        private static final String hex(int code) {
            StringBuilder builder = new StringBuilder();
            builder.append(Integer.toHexString(code).toUpperCase());
            for (int i = builder.length() - 1; i < 3; i++) {
                builder.insert(0, "0");
            }
            return builder.toString();
        }

        /**
         * Holds one character and the charset chosen for the debug print; getJisCode uses that
         * charset, while getSjisCode always uses Shift_JIS.
         */
        static class DebugCharInfo {
            private final Charset csSjis = Charset.forName("Shift_JIS");
            private final Charset csJis;
            private final char c;

            DebugCharInfo(Charset cs, char c) {
                this.csJis = cs;
                this.c = c;
            }

            int getJisCode() {
                return getCode(this.csJis);
            }

            int getSjisCode() {
                return getCode(this.csSjis);
            }

            char getChar() {
                return this.c;
            }

            /**
             * Reads at most the first two bytes: bytes 0x12 and 0x34 give 0x1234. array() returns
             * the whole backing array, which can be longer than the bytes written, so a zero
             * second byte is read as a one-byte code.
             */
            private int getCode(Charset cs) {
                ByteBuffer bb = cs.encode(CharBuffer.wrap(new char[]{this.c}));

                byte[] b = bb.array();

                int jisCode;
                if (b.length > 1) {
                    jisCode = b[0] & 0xFF;
                    int secondCode = b[1] & 0xFF;
                    if (secondCode != 0) {
                        jisCode = (jisCode << 8) + secondCode;
                    }
                } else {
                    jisCode = b[0] & 0xFF;
                }
                return jisCode;
            }
        }
    }

    /**
     * ASCII targets listed in ascending code order; PUNCT holds 32 characters.
     */
    private static class JISX0201 {
        private static final CharacterBlock SPACE = new CharacterBlock().add(0x0020);
        private static final CharacterBlock PUNCT = new CharacterBlock()
                .addRange(0x0021, 0x002F)
                .addRange(0x003A, 0x0040)
                .addRange(0x005B, 0x0060)
                .addRange(0x007B, 0x007E);
        private static final CharacterBlock DIGIT = new CharacterBlock()
                .addRange(0x0030, 0x0039);
        private static final CharacterBlock ALPHA_CAPITAL = new CharacterBlock()
                .addRange(0x0041, 0x005A);
        private static final CharacterBlock ALPHA_SMALL = new CharacterBlock()
                .addRange(0x0061, 0x007A);
    }

    /**
     * Each code's position within its block must match the position of its ASCII partner in
     * JISX0201, because CharacterMapping pairs them by order.
     */
    private static class JISX0208 {
        private static final CharacterBlock SPACE = new CharacterBlock().add(0x3000);
        /**
         * Position decides the target: the 1st entry, 0xFF01, pairs with 0x21; the 8th, 0xFF08,
         * with 0x28; and the 23rd, 0xFF3B, with 0x5B. Reordering any entry changes the output.
         */
        private static final CharacterBlock PUNCT = new CharacterBlock()
                .add(0xFF01, 0x201D, 0xFF03, 0xFF04, 0xFF05, 0xFF06, 0x2019, 0xFF08)
                .add(0xFF09, 0xFF0A, 0xFF0B, 0xFF0C, 0xFF0D, 0xFF0E, 0xFF0F, 0xFF1A)
                .add(0xFF1B, 0xFF1C, 0xFF1D, 0xFF1E, 0xFF1F, 0xFF20, 0xFF3B, 0xFFE5)
                .add(0xFF3D, 0xFF3E, 0xFF3F, 0x2018, 0xFF5B, 0xFF5C, 0xFF5D, 0xFF5E);

        /**
         * Paired in order with 0x30 to 0x39, so 0xFF15 becomes 0x35.
         */
        private static final CharacterBlock DIGIT = new CharacterBlock()
                .add(0xFF10, 0xFF11, 0xFF12, 0xFF13, 0xFF14, 0xFF15, 0xFF16, 0xFF17)
                .add(0xFF18, 0xFF19);
        private static final CharacterBlock ALPHA_CAPITAL = new CharacterBlock()
                .add(0xFF21, 0xFF22, 0xFF23, 0xFF24, 0xFF25, 0xFF26, 0xFF27, 0xFF28)
                .add(0xFF29, 0xFF2A, 0xFF2B, 0xFF2C, 0xFF2D, 0xFF2E, 0xFF2F, 0xFF30)
                .add(0xFF31, 0xFF32, 0xFF33, 0xFF34, 0xFF35, 0xFF36, 0xFF37, 0xFF38)
                .add(0xFF39, 0xFF3A);
        private static final CharacterBlock ALPHA_SMALL = new CharacterBlock()
                .add(0xFF41, 0xFF42, 0xFF43, 0xFF44, 0xFF45, 0xFF46, 0xFF47, 0xFF48)
                .add(0xFF49, 0xFF4A, 0xFF4B, 0xFF4C, 0xFF4D, 0xFF4E, 0xFF4F, 0xFF50)
                .add(0xFF51, 0xFF52, 0xFF53, 0xFF54, 0xFF55, 0xFF56, 0xFF57, 0xFF58)
                .add(0xFF59, 0xFF5A);
    }

    private static class CharacterMapping {
        private final Map<Character, Character> dic = new HashMap<>();

        private static final CharacterMapping TO_HALFWIDTH_PUNCT = new CharacterMapping()
                .add(JISX0208.PUNCT, JISX0201.PUNCT)
                .add(JISX0208.SPACE, JISX0201.SPACE);
        private static final CharacterMapping TO_HALFWIDTH_DIGIT = new CharacterMapping()
                .add(JISX0208.DIGIT, JISX0201.DIGIT);
        private static final CharacterMapping TO_HALFWIDTH_ALPHA = new CharacterMapping()
                .add(JISX0208.ALPHA_CAPITAL, JISX0201.ALPHA_CAPITAL)
                .add(JISX0208.ALPHA_SMALL, JISX0201.ALPHA_SMALL);

        /**
         * Pairs characters by iteration order and stops at the shorter block, so extra characters
         * in either block stay unmapped. A key added twice keeps its later target.
         */
        private CharacterMapping add(CharacterBlock from, CharacterBlock to) {
            Iterator<Character> fromIt = from.getCharacters().iterator();
            Iterator<Character> toIt = to.getCharacters().iterator();
            while ((fromIt.hasNext()) && (toIt.hasNext())) {
                this.dic.put(fromIt.next(), toIt.next());
            }
            return this;
        }

        public char map(char c) {
            if (!this.dic.containsKey(c)) {
                return c;
            }
            return this.dic.get(c);
        }
    }
}

package calvizo.rid.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RidLogStringUtilTest {

    @Test
    public void trimDropsAsciiAndFullWidthSpacesAtBothEndsOnly() {
        assertEquals("a　b", RidLogStringUtil.trim(" 　a　b 　"));
        assertEquals("", RidLogStringUtil.trim(null));
    }

    @Test
    public void foldsFullWidthDigitsAndLettersToAscii() {
        assertEquals("AB12", RidLogStringUtil.convertAllZenToHan("ＡＢ１２"));
        assertNull(RidLogStringUtil.convertAllZenToHan(null));
    }
}

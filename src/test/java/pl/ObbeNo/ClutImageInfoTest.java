/*
 * Checks the text forms of ClutImageInfo: toString shows the palette range only while its end is
 * nonzero, and a skip zone of 50 at 200 splits data 100–400 into two ranges.
 */
package pl.ObbeNo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClutImageInfoTest {
    @Test
    void describesThePaletteAndTheDataWithItsSkipZone() {
        ClutImageInfo info = new ClutImageInfo(0, 384);
        info.setStartData(100);
        info.setEndData(400);
        assertEquals("Palette : 0 -> 384 100 -> 400", info.toString());
        info.setSkipZone(200, 50);
        assertEquals("100 -> 200 ; 250 -> 400", info.stringData());

        info.setEndPal(0);
        assertEquals("100 -> 200 ; 250 -> 400", info.toString());
    }
}

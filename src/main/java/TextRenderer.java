/*
 * Draws and runs the game's front-end screens: a bitmap-font text and nine-slice dialog and button
 * kit, a pixel-width word wrapper, and a state machine for the title intro, main menu, options,
 * language choice, score tables, scrolling text pages and yes/no prompts. loadAssets must run once
 * before any drawing, and setupMenu must run each time the menu is entered, because it loads the
 * menu sprites and a random level pack into Background, sizes the buttons and sets screenState.
 * The caller then calls update and render repeatedly. update reads Engine.keys, advances the intro
 * or the current screen and returns -1 to stay or another code to leave. render draws whatever
 * screenState names, and both share every static field, with wrapText filling wrappedLines and
 * lineCount for the message boxes and text pages.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{

    /**
     * Pairs of (x offset, width) into font14Image, one pair per glyph index, read by drawText and
     * measureText as charMetrics[idx*2] and charMetrics[idx*2+1]. There are 63 pairs, indices 0 to
     * 62. A glyph index comes from ch - 33 for characters below ']' or from the accent switch, and
     * each glyph is cut as a 15-pixel-tall strip starting at y 0.
     */
    private static short[] charMetrics = {
        476, 7, 591, 9, 0, 0, 483, 13, 496, 14,
        510, 15, 584, 7, 534, 9, 543, 9, 525, 9,
        0, 0, 600, 7, 553, 8, 607, 7, 614, 9,
        361, 13, 374, 9, 383, 11, 394, 12, 406, 13,
        418, 11, 430, 12, 442, 11, 453, 12, 465, 12,
        577, 7, 672, 14, 686, 12, 0, 0, 659, 12,
        623, 11, 646, 13, 1, 14, 15, 13, 29, 13,
        42, 14, 56, 13, 69, 12, 81, 14, 94, 15,
        110, 9, 119, 13, 132, 15, 147, 12, 160, 16,
        176, 14, 190, 14, 205, 13, 218, 14, 233, 14,
        248, 12, 261, 14, 274, 14, 288, 14, 302, 18,
        320, 14, 335, 13, 348, 13, 561, 8, 635, 11,
        569, 8, 698, 8, 706, 9
    };

    /**
     * Pairs of (x offset, width) into font11Image for the 12-pixel button font, read by drawButton
     * and measureSmallText. There are 35 pairs: indices 0 to 25 come from 'A'..'Z' via ch - 65,
     * and 26 to 34 are the accented capitals picked by the switch in those two methods.
     */
    private static short[] smallCharMetrics = {
        0, 8, 9, 8, 17, 7, 24, 8, 32, 6,
        39, 6, 46, 8, 54, 8, 62, 3, 65, 5,
        70, 8, 78, 6, 84, 9, 93, 7, 101, 8,
        110, 7, 117, 9, 127, 7, 135, 6, 142, 8,
        150, 8, 158, 9, 167, 12, 179, 9, 188, 8,
        197, 6, 203, 7, 210, 4, 214, 4, 218, 8,
        226, 8, 234, 8, 242, 8, 250, 7, 258, 8
    };

    /**
     * Set by the key sequence in update and tested in state 9, where it lets the two gated entries
     * start even when Save.data[4] or Save.data[510] is zero.
     */
    public static boolean unlocked = false;

    // Key sequence that sets unlocked; key code 1 clears it again
    private static int[] cheatCode = {
        1, 4, 2, 4
    };

    /**
     * How many entries of cheatCode have been matched in a row. A frame with a different non-zero
     * key value resets it to 0, and a frame with no key leaves it as it is.
     */
    private static int cheatIndex = 0;
    /**
     * Highlighted main-menu entry, 0 to 4 in the full version or 0 to 3 otherwise, wrapping at
     * both ends.
     */
    private static int menuSelection;
    private static Image dialogImage;
    private static Image buttonBracketImage;
    private static Image buttonRedImage;
    private static Image buttonGreenImage;
    private static Image buttonGrayImage;
    public static Image checkedImage;
    public static Image font14Image;
    private static Image font11Image;
    public static Image bannerImage;
    public static Image rockImage;
    public static Image menuTankImage;
    public static Image wheelImage;
    private static Image wheelHubImage;
    /**
     * Counts up once per update call. Bit 3 (value 8) switches a selected button between the green
     * and gray inner image, so the highlight changes every 8 calls.
     */
    public static int blinkTimer;
    private static Image creditsImage;
    private static Image insigniaImage;
    private static Image heroTankImage;
    private static Image heroGroundImage;
    private static Image heroIslandImage;
    private static Image heroReflectionImage;
    private static Image heroSunImage;
    private static Image heroWater1Image;
    private static Image heroWater2Image;
    /**
     * Horizontal scroll counter for the island scene. Ground tiles move 1 pixel per step, the near
     * water 1/2 and the far water 1/4.
     */
    private static int scrollTick;
    /**
     * Sun height in eighths of a pixel, capped in update at heroSunImage height * 8, so the sun
     * rises by its own height at 1/8 pixel per update. drawIslandScene also uses sunRise >> 4 to
     * grow the reflection.
     */
    private static int sunRise;
    private static Image arrowsImage;
    public static Font smallFont;
    public static Font largeFont;
    /**
     * Chooses both the input handling in update and the drawing in render. Values are 0 to 15 and
     * 255; 512 is written just before returning to the caller and matches no case, so nothing is
     * handled or drawn until setupMenu sets it again.
     */
    private static int screenState;
    /**
     * Intro step: 0 wait, 1 banner drop, 2 rock and tank drive in, 3 tank drives alone, 4 buttons
     * slide in. The skip key sets 5, which no case handles, so the intro stops where it is while
     * introDone takes over.
     */
    private static int introPhase;
    /**
     * In phase 0 it counts frames up to 30. From the end of phase 0 it is the banner's vertical
     * speed in pixels per update, starting at 12 and growing by 1 each update.
     */
    private static int introTimer;
    /**
     * While false, update runs only the intro and returns -1 without handling any menu keys.
     */
    private static boolean introDone;
    /**
     * Top edge of the banner. It starts at minus its height (just above the screen) and comes to
     * rest at 12.
     */
    private static int bannerY;
    private static int rockX;
    private static int tankX;
    /**
     * Kept in quarter pixels (shifted left 2 when set and divided by 4 when drawn), so the -2 per
     * update in phases 2 and 3 raises the tank by half a pixel while it moves right 2 pixels.
     * Also used as the reference for the front wheels' offsets in drawBackground.
     */
    private static int tankY;
    /**
     * Hub animation step 0 to 2. Each of the three wheels adds its own 0, 1 or 2 before taking %
     * 3, so the wheels show different hub frames.
     */
    private static int wheelFrame;
    /**
     * 1 while the tank drives and 0 once it is parked. It is both the hub step per update and the
     * switch for the random wheel bob.
     */
    private static int wheelSpin;
    /**
     * Left edge of the main-menu buttons once fully slid in. It is set only on the first
     * setupMenu call and kept on later calls.
     */
    private static int menuX;
    /**
     * Common width of every main-menu button: the widest label plus both bracket caps plus 6
     * pixels.
     */
    private static int buttonWidth;
    /**
     * Extra x offset per button row. Row k (0-based) is drawn menuSlide * (k + 1) pixels to the
     * right, so lower buttons start further out and all arrive together when it reaches 0.
     */
    private static int menuSlide;
    /**
     * Cursor shared by the options screen (state 4, 0 to 4) and the play menu (state 9, 0 to 2).
     * It is reset to 0 when either screen is entered from the main menu.
     */
    private static int subSelection;
    private static int infoSelection;
    /**
     * Two-button choice for states 12 and 255 (0 is the first button), the language index 0 to 4
     * in state 14, and 0 in state 13. It is public, so other code can read or preset it.
     */
    public static int optionChoice;
    /**
     * Choice for the two confirmation screens 10 and 11; 0 selects the upper button.
     */
    private static int confirmChoice;
    /**
     * Clip height for the score tables. It starts at 30 when the tables open and grows 4 pixels
     * per update until the screen height, so rows appear from the top down.
     */
    private static int rowRevealY;
    /**
     * Output of wrapText: a 192-slot array with the first lineCount entries filled. Screens
     * release it through Engine.clearArray and then null it when they close.
     */
    public static String[] wrappedLines;
    public static int lineCount;
    /**
     * Y of the first wrapped line on the text pages (states 6 to 8). It is positive when short
     * text is centred and zero or negative when a long text has been paged down.
     */
    private static int scrollOffset;
    /**
     * True until the first setupMenu call finishes. Only that call plays the full intro and sets
     * menuX.
     */
    private static boolean firstRun = true;

    /**
     * Loads the dialog, button, checkbox and bitmap-font images that every drawing helper here
     * needs, and builds the two system fonts. It must run before setupMenu, which reads
     * buttonBracketImage's width.
     */
    public static void loadAssets()
    {
        dialogImage = Engine.platform.loadImage("/dialog.png");
        buttonBracketImage = Engine.platform.loadImage("/buttonbracket.png");
        buttonRedImage = Engine.platform.loadImage("/buttonred.png");
        buttonGreenImage = Engine.platform.loadImage("/buttongreen.png");
        buttonGrayImage = Engine.platform.loadImage("/buttongray.png");
        checkedImage = Engine.platform.loadImage("/checked.png");
        font14Image = Engine.platform.loadImage("/font14.png");
        font11Image = Engine.platform.loadImage("/font11.png");
        // smallFont is used for wrapped text; largeFont is the same face and size in bold.
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * Draws one horizontal band of the nine-slice dialog: the left half of dialogImage as the left
     * edge, its right half repeated as filler, and the left half mirrored as the right edge. sy
     * picks the top, middle or bottom band, and h may be shorter than a band for the partial row.
     */
    private static void drawDialogRow(Graphics gfx, int x, int y, int w, int h, int sy)
    {
        // dialogImage is split into two equal columns: edge (0..cw) and filler (cw..2cw).
        int cw = dialogImage.getWidth() / 2;
        gfx.drawRegion(dialogImage, 0, sy, cw, h, 0, x, y, 20);

        int px;
        // Whole filler tiles are drawn only while a full tile plus the right edge still fit. With
        // cw 10, x 0 and w 45, tiles go at 10 and 20, then the loop stops at px 30 because 30 + 20
        // is not below 45.
        for (px = x + cw; px + (cw << 1) < x + w; px += cw) {
            gfx.drawRegion(dialogImage, cw, sy, cw, h, 0, px, y, 20);
        }

        // The gap left before the right edge. In the example that is 45 - 10 - 30 = 5, so a
        // 5-pixel slice of filler goes at 30 and the mirrored edge at 35, ending exactly at x + w.
        int remaining = x + w - cw - px;
        gfx.drawRegion(dialogImage, cw, sy, remaining, h, 0, px, y, 20);
        // Transform 2 is Sprite.TRANS_MIRROR, so the left edge art is reused flipped for the right
        // edge. Anchor 20 is TOP|LEFT throughout this class.
        gfx.drawRegion(dialogImage, 0, sy, cw, h, 2, px + remaining, y, 20);
    }

    /**
     * Centres a dialog of width w horizontally on the screen and draws it at height y.
     */
    public static void drawCenteredDialog(Graphics gfx, int y, int w, int h)
    {
        drawDialogFrame(gfx, (Screen.width - w) / 2, y, w, h);
    }

    /**
     * Stacks drawDialogRow bands vertically: dialogImage is split into three equal horizontal
     * thirds (top, middle, bottom), and the middle third is repeated and then cut to fill height h
     * exactly.
     */
    public static void drawDialogFrame(Graphics gfx, int x, int y, int w, int h)
    {
        int sliceH = dialogImage.getHeight() / 3;
        drawDialogRow(gfx, x, y, w, sliceH, 0);

        int py;
        // Same fitting rule as the horizontal case. With sliceH 10, y 0 and h 45, full middle rows
        // go at 10 and 20, and the loop stops at 30.
        for (py = y + sliceH; py + (sliceH << 1) < y + h; py += sliceH) {
            drawDialogRow(gfx, x, py, w, sliceH, sliceH);
        }

        // The remainder of 5 pixels becomes a partial middle row at 30. The bottom band then goes
        // at 35, so the frame ends at y + h; when the remainder is 0 the partial row is skipped.
        int remaining = y + h - sliceH - py;
        if (remaining > 0) {
            drawDialogRow(gfx, x, py, w, remaining, sliceH);
            py += remaining;
        }

        drawDialogRow(gfx, x, py, w, sliceH, sliceH << 1);
    }

    /**
     * Centres a button of btnWidth horizontally on the screen and forwards to drawButton.
     */
    public static void drawCenteredButton(Graphics gfx, int y, int btnWidth,
                                          boolean isSelected, String label)
    {
        drawButton(gfx, (Screen.width - btnWidth) / 2, y, btnWidth,
                   isSelected, label);
    }

    /**
     * Draws a bracket-framed button with a coloured inner bar and a centred label in the 12-pixel
     * bitmap font. The label must use only capitals, the listed accented capitals, spaces and
     * dots, because the glyph lookup here handles nothing else.
     */
    public static void drawButton(Graphics gfx, int x, int y, int btnWidth,
                                  boolean isSelected, String label)
    {
        // Unselected buttons use the red bar. Selected ones alternate green and gray on bit 3 of
        // blinkTimer, so the selection flashes every 8 updates.
        Image innerImg = buttonRedImage;
        if (isSelected) {
            if ((blinkTimer & 8) != 0) {
                innerImg = buttonGreenImage;
            } else {
                innerImg = buttonGrayImage;
            }
        }

        // buttonBracketImage is cut into thirds, but only the first (cap) and second (filler) are
        // used; the right cap is the first third mirrored.
        int capW = buttonBracketImage.getWidth() / 3;
        gfx.drawRegion(buttonBracketImage, 0, 0, capW,
                       buttonBracketImage.getHeight(), 0, x, y, 20);

        int px;
        for (px = x + capW; px + (capW << 1) < x + btnWidth; px += capW) {
            gfx.drawRegion(buttonBracketImage, capW, 0, capW,
                           buttonBracketImage.getHeight(), 0, px, y, 20);
            // Each filler tile also gets a strip of the inner bar, centred vertically inside the
            // bracket by half the height difference.
            gfx.drawRegion(innerImg, 0, 0, capW, innerImg.getHeight(), 0, px,
                           y + (buttonBracketImage.getHeight()
                                - innerImg.getHeight()) / 2,
                           20);
        }

        // Same remainder logic as drawDialogRow: remaining is the leftover width before the right cap. A
        // button of width btnWidth therefore always spans exactly x to x + btnWidth.
        int remaining = x + btnWidth - capW - px;
        gfx.drawRegion(buttonBracketImage, capW, 0, remaining,
                       buttonBracketImage.getHeight(), 0, px, y, 20);
        gfx.drawRegion(innerImg, 0, 0, remaining, innerImg.getHeight(), 0, px,
                       y + (buttonBracketImage.getHeight()
                            - innerImg.getHeight()) / 2,
                       20);
        gfx.drawRegion(buttonBracketImage, 0, 0, capW,
                       buttonBracketImage.getHeight(), 2, px + remaining, y, 20);

        // Centring relies on measureSmallText using the same advances as the drawing loop below (5
        // for space, 4 for dot, the table width otherwise). Changing one without the other shifts
        // labels off centre.
        int startX = x + (btnWidth - measureSmallText(label)) / 2;
        // Glyphs are 12 pixels tall, so this centres them in the bracket's height.
        int glyphY = y + (buttonBracketImage.getHeight() - 12) / 2;
        px = startX;

        for (int i = 0; i < label.length(); i++) {
            char ch = label.charAt(i);

            // Space has no glyph; it only advances 5 pixels.
            if (ch == ' ') {
                px += 5;
                continue;
            }

            // The dot is not in font11Image, so it is drawn as a 2x2 white square 4 pixels above
            // the glyph bottom, then the pen advances 4.
            if (ch == '.') {
                gfx.setColor(255, 255, 255);
                gfx.fillRect(px + 1, glyphY + 12 - 4, 2, 2);
                px += 4;
                continue;
            }

            int glyphIdx;

            // Capitals map to 0..25 by ch - 65; for example 'C' gives 2, which reads
            // smallCharMetrics[4] for the x offset and [5] for the width.
            if (ch <= 'Z') {
                glyphIdx = ch - 65;
            } else {
                switch (ch) {
                    case '\u00c1':
                        glyphIdx = 34;
                        break;
                    case '\u00c9':
                        glyphIdx = 26;
                        break;
                    case '\u00cc':
                        glyphIdx = 27;
                        break;
                    case '\u00cd':
                        glyphIdx = 28;
                        break;
                    case '\u00d1':
                        glyphIdx = 33;
                        break;
                    case '\u00d3':
                        glyphIdx = 29;
                        break;
                    case '\u00d6':
                        glyphIdx = 30;
                        break;
                    case '\u00da':
                        glyphIdx = 31;
                        break;
                    case '\u00dc':
                        glyphIdx = 32;
                        break;
                    default:
                        glyphIdx = ch;
                }
            }

            // Each glyph is copied from font11Image starting at y 0 and 12 pixels tall, and the
            // pen advances by exactly the glyph width with no kerning.
            gfx.drawRegion(font11Image, smallCharMetrics[glyphIdx << 1], 0,
                           smallCharMetrics[(glyphIdx << 1) + 1], 12, 0, px,
                           glyphY, 20);
            px += smallCharMetrics[(glyphIdx << 1) + 1];
        }
    }

    /**
     * Returns the pixel width drawText would cover for str. Each glyph adds its table width minus
     * 2 because neighbouring glyphs overlap by 2 columns; the final +2 restores the full width of
     * the last glyph. For two glyphs of widths 14 and 13 the result is 12 + 11 + 2 = 25.
     */
    public static int measureText(String str)
    {
        int totalWidth = 0;

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            // A space adds 7 and has no overlap adjustment, matching the 7-pixel advance in
            // drawText.
            if (ch == ' ') {
                totalWidth += 7;
                continue;
            }

            int glyphIdx;
            // Characters from '!' up to '\\' map straight to indices 0 onward via ch - 33.
            // Anything at or above ']' that is not one of the listed accented or inverted marks,
            // lowercase included, falls back to glyph 0.
            if (ch < ']') {
                glyphIdx = ch - 33;
            } else {
                switch (ch) {
                    case '\u00a1':
                        glyphIdx = 61;
                        break;
                    case '\u00bf':
                        glyphIdx = 59;
                        break;
                    case '\u00c1':
                        glyphIdx = 26;
                        break;
                    case '\u00c9':
                        glyphIdx = 27;
                        break;
                    case '\u00cd':
                        glyphIdx = 62;
                        break;
                    case '\u00d3':
                        glyphIdx = 31;
                        break;
                    case '\u00d6':
                        glyphIdx = 29;
                        break;
                    default:
                        glyphIdx = 0;
                }
            }

            totalWidth += charMetrics[(glyphIdx << 1) + 1] - 2;
        }

        // When the string is empty the result is 2, not 0.
        return totalWidth + 2;
    }

    /**
     * Draws str with font14Image glyphs, top-left at (x, y), using the same index mapping and the
     * same width-minus-2 advance as measureText. Callers centre text by passing (screen width -
     * measureText) / 2.
     */
    public static void drawText(Graphics gfx, String str, int x, int y)
    {
        int px = x;

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            if (ch == ' ') {
                px += 7;
                continue;
            }

            int glyphIdx;
            if (ch < ']') {
                glyphIdx = ch - 33;
            } else {
                switch (ch) {
                    case '\u00a1':
                        glyphIdx = 61;
                        break;
                    case '\u00bf':
                        glyphIdx = 59;
                        break;
                    case '\u00c1':
                        glyphIdx = 26;
                        break;
                    case '\u00c9':
                        glyphIdx = 27;
                        break;
                    case '\u00cd':
                        glyphIdx = 62;
                        break;
                    case '\u00d3':
                        glyphIdx = 31;
                        break;
                    case '\u00d6':
                        glyphIdx = 29;
                        break;
                    default:
                        glyphIdx = 0;
                }
            }

            // Each glyph is a 15-pixel-tall region of font14Image starting at y 0; callers use
            // that 15 to centre text vertically against other art.
            gfx.drawRegion(font14Image, charMetrics[glyphIdx << 1], 0,
                           charMetrics[(glyphIdx << 1) + 1], 15, 0, px, y, 20);
            // Advancing by width - 2 makes the next glyph overlap this one by 2 pixels, matching
            // the -2 in measureText.
            px += charMetrics[(glyphIdx << 1) + 1] - 2;
        }
    }

    /**
     * Width of a label in the button font, kept in step with drawButton's drawing loop. It is used
     * both to centre labels and in setupMenu to size the main-menu buttons.
     */
    private static int measureSmallText(String str)
    {
        int totalWidth = 0;

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            if (ch == ' ') {
                totalWidth += 5;
                continue;
            }

            // The dot is not a table glyph, so it has its own 4-pixel advance, the same as
            // drawButton uses.
            if (ch == '.') {
                totalWidth += 4;
                continue;
            }

            int glyphIdx;
            if (ch <= 'Z') {
                glyphIdx = ch - 65;
            } else {
                switch (ch) {
                    case '\u00c1':
                        glyphIdx = 34;
                        break;
                    case '\u00c9':
                        glyphIdx = 26;
                        break;
                    case '\u00cc':
                        glyphIdx = 27;
                        break;
                    case '\u00cd':
                        glyphIdx = 28;
                        break;
                    case '\u00d1':
                        glyphIdx = 33;
                        break;
                    case '\u00d3':
                        glyphIdx = 29;
                        break;
                    case '\u00d6':
                        glyphIdx = 30;
                        break;
                    case '\u00da':
                        glyphIdx = 31;
                        break;
                    case '\u00dc':
                        glyphIdx = 32;
                        break;
                    default:
                        glyphIdx = ch;
                }
            }

            totalWidth += smallCharMetrics[(glyphIdx << 1) + 1];
        }

        return totalWidth;
    }

    /**
     * Breaks text into lines narrower than maxWidth as measured by smallFont, breaking only at
     * spaces or at '|'. The result goes into wrappedLines and lineCount. For "AB CD|E" with a wide
     * limit the lines are "AB CD" and "E"; a doubled "||" yields an empty line, because start
     * equals lastGoodEnd there. An empty text produces no lines.
     */
    public static void wrapText(String text, int maxWidth)
    {
        // A fresh array on every call, so earlier wrappedLines references are not overwritten. At
        // most 192 lines fit.
        wrappedLines = new String[192];

        int start = 0;
        int lastGoodEnd = 0;
        int searchPos = 0;
        lineCount = 0;

        // start is the first character of the current line, searchPos scans forward, and
        // lastGoodEnd is the end of the longest prefix found so far that fits.
        while (start < text.length()) {
            while (true) {
                // Skip ordinary characters until a space, a '|' or the last character is reached.
                if ((text.charAt(searchPos) != '|')
                        && (text.charAt(searchPos) != ' ')
                        && (searchPos != text.length() - 1)) {
                    searchPos++;
                    continue;
                }

                // '|' forces a line break; the end of the text closes the last line
                if ((text.charAt(searchPos) == '|')
                        || (searchPos == text.length() - 1)) {
                    // At the last character the index is moved past it so the substring below
                    // includes that character.
                    if (searchPos == text.length() - 1) {
                        searchPos++;
                    }

                    // The last segment is accepted only if it fits. Otherwise lastGoodEnd stays at
                    // the previous space, the line ends there, and the rest of the text is scanned
                    // again as the next line.
                    if (smallFont.stringWidth(text.substring(start, searchPos))
                            < maxWidth) {
                        lastGoodEnd = searchPos;
                    }

                    break;
                }

                // At a space: stop once the line would no longer fit
                if (smallFont.stringWidth(text.substring(start, searchPos))
                        >= maxWidth) {
                    break;
                }

                // The text up to this space fits, so it becomes the break candidate and scanning
                // continues after the space.
                lastGoodEnd = searchPos;
                searchPos++;
            }

            // A line that found no fitting break (start equal to lastGoodEnd) is stored as an
            // empty string rather than a zero-length substring.
            if (start != lastGoodEnd) {
                wrappedLines[lineCount] = text.substring(start, lastGoodEnd);
            } else {
                wrappedLines[lineCount] = "";
            }

            // The +1 skips the space or '|' the line ended on, so the next line starts on the
            // following character.
            lineCount++;
            lastGoodEnd++;
            start = lastGoodEnd;
            searchPos = start;
        }
    }

    /**
     * Prepares the menu: loads menu sprites and a random level pack for the scrolling backdrop,
     * resets selection and blink, enters screen state, and lays out either the full intro (first
     * call) or the finished layout. It always returns true. releaseAssets undoes the sprite and
     * background loading.
     */
    public static boolean setupMenu(int state)
    {
        // Starts at 2 so that a negative remainder still leaves a valid pack.
        // Math.abs(Integer.MIN_VALUE) stays negative, and the switch then matches no case.
        int bgIndex = 2;
        int hiddenItems = 0;

        // Without the full version the last main-menu entry is dropped, so only labels 6 to 9 are
        // measured and drawn.
        if (!GameMIDlet.fullVersion) {
            hiddenItems = 1;
        }
        switch (Math.abs(Enemies.random.nextInt()) % 3) {
            case 0:
                bgIndex = 2;
                break;
            case 1:
                bgIndex = 3;
                break;
            case 2:
                bgIndex = 4;
                break;
        }

        bannerImage = Engine.platform.loadImage("/banner.png");
        rockImage = Engine.platform.loadImage("/rock.png");
        menuTankImage = Engine.platform.loadImage("/menutank.png");
        wheelImage = Engine.platform.loadImage("/wheel.png");
        wheelHubImage = Engine.platform.loadImage("/wheel_hub.png");

        // Level pack: length-prefixed images, one skipped chunk, then big-endian shorts
        String bgName = new StringBuffer().append("/lvl").append(bgIndex)
                        .append(".pak").toString();
        // Every chunk is a 4-byte length read by GameLevel.readInt followed by that many bytes, so
        // each step moves offset by 4 + len. The four images must be read in this order: far,
        // near, mid, ground.
        byte[] pakData = Engine.platform.loadBytes(bgName);
        int offset = 0;
        int imgLen = GameLevel.readInt(pakData, offset);
        Background.farLayer = Image.createImage(pakData, offset + 4, imgLen);
        offset += 4 + imgLen;
        imgLen = GameLevel.readInt(pakData, offset);
        Background.nearLayer = Image.createImage(pakData, offset + 4, imgLen);
        offset += 4 + imgLen;
        imgLen = GameLevel.readInt(pakData, offset);
        Background.midLayer = Image.createImage(pakData, offset + 4, imgLen);
        offset += 4 + imgLen;
        imgLen = GameLevel.readInt(pakData, offset);
        Background.groundLayer = Image.createImage(pakData, offset + 4, imgLen);
        offset += 4 + imgLen;
        // The fifth chunk's length is read only to step over it.
        imgLen = GameLevel.readInt(pakData, offset);
        offset += 4 + imgLen;
        // The sixth chunk is copied out and turned into shorts, high byte first, using
        // GameLevel.toUnsigned so the low byte is not sign-extended into the high one.
        byte[] rawData = new byte[GameLevel.readInt(pakData, offset)];
        System.arraycopy(pakData, offset + 4, rawData, 0,
                         GameLevel.readInt(pakData, offset));
        short[] shortData = new short[rawData.length / 2];

        for (int i = 0; i < shortData.length; i++) {
            shortData[i] =
                (short) ((GameLevel.toUnsigned(rawData[i << 1]) << 8)
                         + GameLevel.toUnsigned(rawData[(i << 1) + 1]));
        }

        // Seven values from the pack configure Background, passed in the order 6, 3, 4, 0, 1, 2,
        // together with the chosen pack index.
        Background.init(bgIndex, shortData[6], shortData[3], shortData[4],
                        shortData[0], shortData[1], shortData[2]);
        // Called before any layout, with the same arguments used on error screens elsewhere in
        // update.
        Engine.setScreenMode(false, false, -1);
        menuSelection = 0;
        blinkTimer = 0;
        screenState = state;

        // The first visit plays the intro, so every intro sprite starts off-screen: the banner
        // above the top, the rock left of the screen and the tank a further 170 pixels left of its
        // own width.
        if (firstRun) {
            introPhase = 0;
            introTimer = 0;
            // bannerY is the banner's top edge, so minus its height hides it exactly above the
            // screen.
            bannerY = -bannerImage.getHeight();
            rockX = -rockImage.getWidth();
            tankX = -menuTankImage.getWidth() - 170;
            tankY = ((Background.groundY + Background.groundLayer.getHeight()
                      - rockImage.getHeight()) - menuTankImage.getHeight()) + 91;
            // The intro start height is 69 pixels lower than the parked height (+91 against +22).
            // Storing it in quarter pixels lets phases 2 and 3 raise it smoothly while the tank
            // drives right.
            tankY = tankY << 2;
            wheelFrame = 0;
            wheelSpin = 1;
            introDone = false;
        } else {
            // Later visits skip straight to the parked layout at phase 2 with introDone true, so
            // update goes directly to menu handling.
            introPhase = 2;
            bannerY = 12;
            rockX = 0;
            tankX = 9;
            tankY = ((Background.groundY + Background.groundLayer.getHeight()
                      - rockImage.getHeight()) - menuTankImage.getHeight()) + 22;
            tankY = tankY << 2;
            wheelFrame = 0;
            wheelSpin = 0;
            introDone = true;
        }

        // Finds the widest main-menu label in the button font so every button shares one width.
        buttonWidth = 0;

        for (int i = 6; i < 11 - hiddenItems; i++) {
            String label = Engine.platform.getText(i);

            if (buttonWidth < measureSmallText(label)) {
                buttonWidth = measureSmallText(label);
            }
        }

        // Adds both bracket caps (two thirds of the bracket image) plus 6 pixels of padding around
        // the widest label.
        buttonWidth += (buttonBracketImage.getWidth() / 3 << 1) + 6;
        // One button width plus 4 pixels per row puts every row fully off the right edge at the
        // start of the slide. With buttonWidth 100 the slide starts at 104, and phase 4 removes
        // 100 / 16 = 6 per update, reaching 0 after 18 updates.
        menuSlide = buttonWidth + 4;

        // menuX leaves a 1-pixel margin on the right. It is computed only once, so later calls
        // keep the same button column.
        if (firstRun) {
            menuX = Screen.width - buttonWidth - 1;
            firstRun = false;
        } else {
            // On return visits the buttons appear already in place, with the fade and music that
            // the intro would otherwise start itself.
            menuSlide = 0;
            Engine.setScreenMode(true, true, 4);
            Sound.playMusic(10);
        }

        return true;
    }

    /**
     * Drops the images setupMenu loaded and the background layers so they can be
     * garbage-collected. drawBackground must not run again until setupMenu reloads them.
     */
    public static void releaseAssets()
    {
        Background.release();
        wheelImage = null;
        wheelHubImage = null;
        menuTankImage = null;
        rockImage = null;
        bannerImage = null;
    }

    /**
     * Advances the menu by one step. It reads Engine.keys once, runs the intro or the current
     * screen's key handling, and returns -1 to keep the menu running. Any other value is a result
     * for the caller: 8, 12, 14 and 16 after a play choice, and 255 when the app should leave.
     */
    public static int update()
    {
        // Counted on every call, including the intro, so the button blink keeps running.
        blinkTimer++;
        // farScroll drives only the far backdrop layer (farScroll >> 4 in drawBackground). It moves 2 per
        // update during the intro and 8 afterwards, counting the extra 6 below.
        Background.farScroll -= 2;

        // During the intro the other three layers also scroll via Background.scroll; once
        // introDone is set they stop and only the far layer keeps drifting.
        if (!introDone) {
            Background.scroll -= 2;
            switch (introPhase) {
                // A 30-update pause with nothing moving, then a sound and the start of the banner
                // drop with downward speed 12.
                case 0:
                    introTimer++;

                    if (introTimer == 30) {
                        Sound.playEffect(0);
                        introTimer = 12;
                        introPhase++;
                    }

                    break;

                case 1:
                    // Speed grows by 1 each update, so the banner accelerates as it falls.
                    bannerY += introTimer;
                    introTimer++;

                    // On passing its rest line the banner is clamped to 12 and bounced upward at
                    // half its speed. If it lands at speed 20 it bounces at 10, then lands again
                    // at 12 and bounces at 6, and so on: 4, 3 and finally 2.
                    if (bannerY > 12) {
                        bannerY = 12;
                        introTimer = -(introTimer / 2);

                        // The bounce ends when the rebound speed is 0, -1 or -2. Music starts only
                        // here, which is why the skip below starts it only in phases 0 and 1.
                        if ((introTimer == 0) || (introTimer == -1)
                                || (introTimer == -2)) {
                            Sound.playMusic(10);
                            bannerY = 12;
                            introPhase++;
                        }
                    }

                    break;

                case 2:
                    // Wheels spin, the tank moves 2 right and half a pixel up each update, and the
                    // rock slides in 1 pixel per update until its left edge reaches 0.
                    wheelFrame += wheelSpin;
                    wheelFrame %= 3;
                    tankX += 2;
                    tankY -= 2;
                    rockX++;

                    if (rockX >= 0) {
                        rockX = 0;
                        introPhase++;
                    }

                    break;

                case 3:
                    wheelFrame += wheelSpin;
                    wheelFrame %= 3;
                    tankX += 2;
                    tankY -= 2;

                    // The tank keeps driving until it is 8 pixels right of the rock's left edge,
                    // then the wheels stop.
                    if (tankX >= rockX + 8) {
                        wheelSpin = 0;
                        introPhase++;
                    }

                    break;

                case 4:
                    // Buttons slide left by a sixteenth of their width per update. Clamping to 0
                    // ends the intro, and the fade starts when the layout settles.
                    menuSlide -= buttonWidth / 16;

                    if (menuSlide <= 0) {
                        menuSlide = 0;
                        introDone = true;
                        Engine.setScreenMode(true, true, 4);
                    }

                    break;
            }

            // The same key mask that confirms in the menus skips the intro at any phase and snaps
            // everything to the parked layout, the same values as a return visit in setupMenu.
            if ((Engine.keys & 0x30020) != 0) {
                // Phases 0 and 1 have not yet started the music, so the skip starts it; later
                // phases already have.
                if (introPhase < 2) {
                    Sound.playMusic(10);
                }

                introPhase = 5;
                bannerY = 12;
                rockX = 0;
                tankX = 9;
                tankY = ((Background.groundY + Background.groundLayer.getHeight()
                          - rockImage.getHeight()) - menuTankImage.getHeight())
                        + 22;
                tankY = tankY << 2;
                wheelFrame = 0;
                wheelSpin = 0;
                introDone = true;
                menuSlide = 0;
                Engine.setScreenMode(true, true, 4);
            }

            // During the intro, screen keys are never processed, so a confirming key press cannot
            // also select a menu entry.
            return -1;
        }

        // Together with the -2 above, the far layer scrolls 8 units per update (half a pixel after
        // >> 4) while the menu is idle.
        Background.farScroll -= 6;

        // Whole key values are compared, not bits, so the sequence needs exactly one key value per
        // step. Frames with no key (0) neither advance nor reset progress, so keys may be released
        // between steps.
        if (!unlocked) {
            if (Engine.keys == cheatCode[cheatIndex]) {
                cheatIndex++;

                if (cheatIndex == cheatCode.length) {
                    unlocked = true;
                    Sound.playEffect(9);
                }
            } else {
                if (Engine.keys != 0) {
                    cheatIndex = 0;
                }
            }
        } else {
            // Exact value 1 turns unlocked back off and resets the sequence.
            if (Engine.keys == 1) {
                cheatIndex = 0;
                unlocked = false;
                Sound.playEffect(3);
            }
        }

        // The per-screen handlers. Each reads its own key masks from the same Engine.keys value and
        // may change screenState, so the new screen's handler runs only on the next call.
        switch (screenState) {
            case 0:
                // maxItems - 6 is the index of the last visible entry: 4 in the full version, 3
                // otherwise, matching the rows render draws.
                int maxItems = 10 - (GameMIDlet.fullVersion ? 0 : 1);

                // Moving up or down resets blinkTimer so the highlight restarts its blink cycle;
                // wrapping around at either end does not.
                if ((Engine.keys & 0x4004) != 0) {
                    if (menuSelection > 0) {
                        menuSelection--;
                        blinkTimer = 0;
                    } else {
                        menuSelection = maxItems - 6;
                    }
                }

                if ((Engine.keys & 0x8100) != 0) {
                    if (menuSelection < maxItems - 6) {
                        menuSelection++;
                        blinkTimer = 0;
                    } else {
                        menuSelection = 0;
                    }
                }

                // Each entry changes screenState and starts a fade, except entry 4, which hands
                // off to the platform.
                if ((Engine.keys & 0x30020) != 0) {
                    switch (menuSelection) {
                        case 0:
                            subSelection = 0;
                            screenState = 9;
                            Engine.setScreenMode(true, true, 2);
                            Sound.playEffect(6);

                            break;

                        case 1:
                            // The score-table art is loaded only when the tables open and nulled
                            // again when they close, so it takes memory only while shown.
                            heroTankImage = Engine.platform.loadImage("/herotank.png");
                            heroGroundImage =
                                Engine.platform.loadImage("/heroground.png");
                            heroIslandImage =
                                Engine.platform.loadImage("/heroisland.png");
                            heroReflectionImage =
                                Engine.platform.loadImage("/heroreflection.png");
                            heroSunImage = Engine.platform.loadImage("/herosun.png");
                            heroWater1Image =
                                Engine.platform.loadImage("/herowater1.png");
                            heroWater2Image =
                                Engine.platform.loadImage("/herowater2.png");
                            scrollTick = 0;
                            sunRise = 0;
                            insigniaImage =
                                Engine.platform.loadImage("/smallinsignia.png");
                            arrowsImage = Engine.platform.loadImage("/Arrows.png");
                            screenState = 1;
                            // Starts the row reveal 30 pixels from the top; it grows by 4 per
                            // update in states 1 to 3.
                            rowRevealY = 30;
                            Engine.setScreenMode(false, true, 2);
                            Sound.playEffect(6);

                            break;

                        case 2:
                            subSelection = 0;
                            screenState = 4;
                            Engine.setScreenMode(true, true, 2);
                            Sound.playEffect(6);

                            break;

                        case 3:
                            infoSelection = 0;
                            screenState = 5;
                            Engine.setScreenMode(true, true, 2);
                            Sound.playEffect(6);

                            break;

                        // Entry 4 exists only in the full version. A true result from
                        // MIDlet.platformRequest means the app must exit before the request is
                        // served, so 255 is returned to the caller.
                        case 4:
                            try {
                                if (Engine.platform.midlet.platformRequest(GameMIDlet
                                                                           .moreGamesUrl)) {
                                    return 255;
                                }
                            } catch (Exception e) {
                                // If the request throws, the text for string 124 is shown in state
                                // 15 instead, with a single button back to the main menu.
                                wrapText(Engine.platform.getText(124),
                                         Screen.width - 60);
                                Engine.setScreenMode(true, false, -1);
                                screenState = 15;
                            }
                    }
                }

                // The back key on the main menu opens the 255 prompt with one of seven random
                // messages (strings 86 to 92). optionChoice starts at 1, so the lower button is
                // preselected.
                if ((Engine.keys & 0x40000) != 0) {
                    optionChoice = 1;
                    Engine.setScreenMode(true, true, 2);
                    wrapText(Engine.platform
                             .getText(86
                                        + (Math.abs(Enemies.random
                                                    .nextInt()) % 7)),
                             Screen.width - 60);
                    Sound.playEffect(6);
                    screenState = 255;
                }

                break;

            case 1:
                // The score tables are three pages: the 0x2040 mask goes forward 1 to 2 to 3, and
                // 0x1010 goes back 3 to 2 to 1. Page 1 has no way back and page 3 no way forward,
                // matching the arrows render draws.
                if ((Engine.keys & 0x2040) != 0) {
                    Sound.playEffect(6);
                    screenState = 2;
                }

                scrollTick++;

                // The sun keeps rising on all three pages because sunRise and scrollTick are not
                // reset between them.
                if (sunRise < heroSunImage.getHeight() << 3) {
                    sunRise++;
                }

                // Leaving the tables drops every image loaded for them; render must not reach
                // states 1 to 3 again until they are reloaded by main-menu entry 1.
                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 4);
                    Sound.playEffect(6);
                    screenState = 0;
                    heroTankImage = null;
                    heroGroundImage = null;
                    heroIslandImage = null;
                    heroReflectionImage = null;
                    heroSunImage = null;
                    heroWater1Image = null;
                    heroWater2Image = null;
                    insigniaImage = null;
                    arrowsImage = null;
                }

                // rowRevealY is not reset when switching pages, so only the first page shows the
                // reveal.
                if (rowRevealY < Screen.height) {
                    rowRevealY += 4;
                }

                break;

            case 2:
                if ((Engine.keys & 0x1010) != 0) {
                    Sound.playEffect(6);
                    screenState = 1;
                }

                if ((Engine.keys & 0x2040) != 0) {
                    Sound.playEffect(6);
                    screenState = 3;
                }

                scrollTick++;

                if (sunRise < heroSunImage.getHeight() << 3) {
                    sunRise++;
                }

                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 4);
                    Sound.playEffect(6);
                    screenState = 0;
                    heroTankImage = null;
                    heroGroundImage = null;
                    heroIslandImage = null;
                    heroReflectionImage = null;
                    heroSunImage = null;
                    heroWater1Image = null;
                    heroWater2Image = null;
                    insigniaImage = null;
                    arrowsImage = null;
                }

                if (rowRevealY < Screen.height) {
                    rowRevealY += 4;
                }

                break;

            case 3:
                if ((Engine.keys & 0x1010) != 0) {
                    Sound.playEffect(6);
                    screenState = 2;
                }

                scrollTick++;

                if (sunRise < heroSunImage.getHeight() << 3) {
                    sunRise++;
                }

                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 4);
                    Sound.playEffect(6);
                    screenState = 0;
                    heroTankImage = null;
                    heroGroundImage = null;
                    heroIslandImage = null;
                    heroReflectionImage = null;
                    heroSunImage = null;
                    heroWater1Image = null;
                    heroWater2Image = null;
                    insigniaImage = null;
                    arrowsImage = null;
                }

                if (rowRevealY < Screen.height) {
                    rowRevealY += 4;
                }

                break;

            // Options screen: rows 0 to 4 are sound, vibration, the flag in Save.data[3], language and
            // a reset prompt. The 0x1010 mask switches a row on, 0x2040 switches it off, and the
            // confirm mask toggles it or opens the sub-screen. Every change is saved at once.
            case 4:
                if ((Engine.keys & 0x4004) != 0) {
                    if (subSelection > 0) {
                        subSelection--;
                    } else {
                        subSelection = 4;
                    }
                }

                if ((Engine.keys & 0x8100) != 0) {
                    if (subSelection < 4) {
                        subSelection++;
                    } else {
                        subSelection = 0;
                    }
                }

                if ((Engine.keys & 0x1010) != 0) {
                    switch (subSelection) {
                        case 0:

                            // Music is started only when it was off, so pressing again while on
                            // does not restart the track.
                            if (!Engine.isSoundOn()) {
                                Engine.setSoundOn(true);
                                Sound.playMusic(10);
                            }

                            Save.saveSettings();

                            break;

                        case 1:

                            if (!Engine.isVibrationOn()) {
                                // Save.data[2] is kept equal to the vibration setting. The 250 ms
                                // vibration gives feedback when it is switched on.
                                Save.data[2] = 1;
                                Engine.setVibrationOn(true);
                                Engine.vibrate(250);
                            }

                            Save.saveSettings();

                            break;

                        case 2:
                            Save.data[3] = 1;
                            Save.saveSettings();

                            break;
                    }

                    Sound.playEffect(6);
                }

                if ((Engine.keys & 0x2040) != 0) {
                    switch (subSelection) {
                        case 0:

                            if (Engine.isSoundOn()) {
                                Sound.stopAll();
                                Engine.setSoundOn(false);
                            }

                            Save.saveSettings();

                            break;

                        case 1:

                            if (Engine.isVibrationOn()) {
                                Save.data[2] = 0;
                                Engine.setVibrationOn(false);
                            }

                            Save.saveSettings();

                            break;

                        case 2:
                            Save.data[3] = 0;
                            Save.saveSettings();

                            break;
                    }

                    Sound.playEffect(6);
                }

                // Confirming toggles rows 0 to 2 in place, while rows 3 and 4 open sub-screens and
                // do not save here.
                if ((Engine.keys & 0x30020) != 0) {
                    switch (subSelection) {
                        case 0:

                            if (Engine.isSoundOn()) {
                                Sound.stopAll();
                                Engine.setSoundOn(false);
                            } else {
                                Engine.setSoundOn(true);
                                Sound.playMusic(10);
                            }

                            Save.saveSettings();

                            break;

                        case 1:

                            if (Engine.isVibrationOn()) {
                                Save.data[2] = 0;
                                Engine.setVibrationOn(false);
                            } else {
                                Save.data[2] = 1;
                                Engine.setVibrationOn(true);
                                Engine.vibrate(250);
                            }

                            Save.saveSettings();

                            break;

                        case 2:

                            if (Save.data[3] == 1) {
                                Save.data[3] = 0;
                            } else {
                                Save.data[3] = 1;
                            }

                            Save.saveSettings();

                            break;

                        case 3:
                            // lineCount 0 makes drawMessageBox in state 14 draw no wrapped text
                            // and size the box only for the title and the five buttons.
                            // optionChoice starts on the current language.
                            lineCount = 0;
                            optionChoice = Save.data[1];
                            screenState = 14;
                            Engine.setScreenMode(true, true, 2);

                            break;

                        // The reset prompt preselects the lower button (optionChoice 1), so a
                        // quick confirm leaves the saved data unchanged.
                        case 4:
                            wrapText(Engine.platform.getText(103),
                                     Screen.width - 60);
                            optionChoice = 1;
                            screenState = 12;
                            Engine.setScreenMode(true, true, 2);
                    }

                    Sound.playEffect(6);
                }

                // Leaving options saves again, even if nothing changed.
                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 4);
                    Sound.playEffect(6);
                    Save.saveSettings();
                    screenState = 0;
                }

                break;

            // Text-page menu: each of three entries wraps a different text 20 pixels narrower than
            // the screen, loads the footer art, and opens states 6, 8 and 7 respectively.
            case 5:
                if ((Engine.keys & 0x4004) != 0) {
                    if (infoSelection > 0) {
                        infoSelection--;
                    } else {
                        infoSelection = 2;
                    }
                }

                if ((Engine.keys & 0x8100) != 0) {
                    if (infoSelection < 2) {
                        infoSelection++;
                    } else {
                        infoSelection = 0;
                    }
                }

                if ((Engine.keys & 0x30020) != 0) {
                    Sound.playEffect(6);

                    int textHeight;

                    switch (infoSelection) {
                        case 0:
                            wrapText(Engine.platform.getText(242),
                                     Screen.width - 20);
                            creditsImage = Engine.platform.loadImage("/credits.png");
                            // Text shorter than the screen is centred vertically: with a 320-pixel
                            // screen and 10 lines of 16 pixels, scrollOffset becomes (320 - 160) /
                            // 2 = 80. Longer text starts at the top.
                            textHeight = lineCount * smallFont.getHeight();

                            if (textHeight < Screen.height) {
                                scrollOffset = (Screen.height - textHeight) / 2;
                            } else {
                                scrollOffset = 0;
                            }

                            Engine.setScreenMode(false, true, 2);
                            screenState = 6;

                            break;

                        case 1:
                            wrapText(Engine.platform.getText(139),
                                     Screen.width - 20);
                            creditsImage = Engine.platform.loadImage("/credits.png");
                            Engine.setScreenMode(false, true, 2);
                            textHeight = lineCount * smallFont.getHeight();

                            if (textHeight < Screen.height) {
                                scrollOffset = (Screen.height - textHeight) / 2;
                            } else {
                                scrollOffset = 0;
                            }

                            screenState = 8;

                            break;

                        case 2:
                            // The '|' markers make wrapText put "V" and the MIDlet-Version
                            // property on their own line, followed by an empty line, between
                            // strings 84 and 85.
                            String msg =
                                new StringBuffer().append(Engine.platform
                                                          .getText(84))
                                .append("|V").append(Engine.platform.midlet
                                         .getAppProperty(
                                             "MIDlet-Version")).append("||")
                                .append(Engine.platform.getText(85)).toString();
                            wrapText(msg, Screen.width - 20);
                            creditsImage = Engine.platform.loadImage("/credits.png");
                            Engine.setScreenMode(false, true, 2);
                            textHeight = lineCount * smallFont.getHeight();

                            if (textHeight < Screen.height) {
                                scrollOffset = (Screen.height - textHeight) / 2;
                            } else {
                                scrollOffset = 0;
                            }

                            screenState = 7;
                    }
                }

                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 4);
                    Sound.playEffect(6);
                    screenState = 0;
                }

                break;

            // Paging moves by the largest whole number of text lines that fit on screen. With a
            // 320-pixel screen and 14-pixel lines that is 22 * 14 = 308 pixels, so no line is cut
            // off at a page edge.
            case 6:
            case 7:
            case 8:
                // Short texts that fit on one screen cannot be scrolled at all.
                if (lineCount * smallFont.getHeight() > Screen.height) {
                    if (((Engine.keys & 0x4004) != 0) && (scrollOffset < 0)) {
                        scrollOffset +=
                            Screen.height / smallFont.getHeight()
                            * smallFont.getHeight();
                    }

                    // A further page down is allowed only while the page after the move would
                    // still start above the end of the text, that is while scrollOffset - page >
                    // -(total text height).
                    if (((Engine.keys & 0x8100) != 0)
                            && (scrollOffset - Screen.height
                                               / smallFont.getHeight()
                                                 * smallFont.getHeight()
                                             > -(smallFont.getHeight()
                                                 * lineCount))) {
                        scrollOffset -=
                            Screen.height / smallFont.getHeight()
                            * smallFont.getHeight();
                    }
                }

                // Going back releases the wrapped lines and the footer art, so the next text page
                // rebuilds both.
                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 2);
                    Sound.playEffect(6);
                    screenState = 5;
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;
                    creditsImage = null;
                }

                break;

            // Play menu with three entries wrapping at 0 to 2. Entry 0 starts at level 0 or asks
            // for confirmation. Entries 1 and 2 are gated by Save.data[4] and Save.data[510]
            // unless unlocked is set.
            case 9:
                if ((Engine.keys & 0x8100) != 0) {
                    if (subSelection < 2) {
                        subSelection++;
                    } else {
                        subSelection = 0;
                    }
                }

                if ((Engine.keys & 0x4004) != 0) {
                    if (subSelection > 0) {
                        subSelection--;
                    } else {
                        subSelection = 2;
                    }
                }

                if ((Engine.keys & 0x30020) != 0) {
                    switch (subSelection) {
                        case 0:
                            Sound.playEffect(6);

                            // With Save.data[399] at zero, no prompt is shown: the level is set to
                            // 0, game state is reset, Boss, Shots and Enemies are released, and 14
                            // is returned to the caller.
                            if (Save.data[399] == 0) {
                                GameLevel.level = 0;
                                GameState.reset();
                                Boss.release();
                                Shots.release();
                                Enemies.release();

                                return 14;
                            }

                            // Otherwise the prompt names entry Save.data[400] shown 1-based,
                            // followed by string 27 + Save.data[400], and state 10 opens with the
                            // upper button selected.
                            String message =
                                new StringBuffer()
                                .append(Engine.platform.getText(93)).append(" ")
                                .append(Save.data[400] + 1).append(" - ")
                                .append(Engine.platform
                                        .getText(27 + Save.data[400]))
                                .append(Engine.platform.getText(94)).toString();
                            wrapText(message, Screen.width - 60);
                            confirmChoice = 0;
                            screenState = 10;

                            break;

                        case 1:

                            // A locked entry shows string 120 in state 13 with sound 5 and sends
                            // the player back to this menu.
                            if ((Save.data[4] == 0) && (!unlocked)) {
                                wrapText(Engine.platform.getText(120), Screen.width - 60);
                                screenState = 13;
                                Engine.setScreenMode(true, false, -1);
                                Sound.playEffect(5);
                                optionChoice = 0;

                                break;
                            }

                            // An open entry stops the music, sets GameLevel.level to 255, resets and
                            // releases the same systems as entry 0, and returns 8.
                            Sound.stopAll();
                            GameLevel.level = 255;
                            GameState.reset();
                            Boss.release();
                            Shots.release();
                            Enemies.release();
                            Sound.playEffect(6);

                            return 8;

                        case 2:

                            // The same gate as entry 1, using Save.data[510] and string 122, and
                            // starting with GameLevel.level 512.
                            if ((Save.data[510] == 0) && (!unlocked)) {
                                wrapText(Engine.platform.getText(122), Screen.width - 60);
                                screenState = 13;
                                Engine.setScreenMode(true, false, -1);
                                Sound.playEffect(5);
                                optionChoice = 0;

                                break;
                            }

                            Sound.stopAll();
                            GameLevel.level = 512;
                            GameState.reset();
                            Boss.release();
                            Shots.release();
                            Enemies.release();
                            Sound.playEffect(6);

                            return 8;
                    }
                }

                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 4);
                    Sound.playEffect(6);
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;
                    screenState = 0;
                }

                break;

            // First confirmation: any bit of 0xc104 flips between the two buttons. The upper
            // button loads the saved campaign and returns; the lower one opens the second prompt in state
            // 11.
            case 10:
                if ((Engine.keys & 0xc104) != 0) {
                    if (confirmChoice == 0) {
                        confirmChoice = 1;
                    } else {
                        confirmChoice = 0;
                    }
                }

                if ((Engine.keys & 0x30020) != 0) {
                    Sound.playEffect(6);
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;

                    // Before returning, screenState is set to 512, which no case handles, so
                    // nothing in the menu reacts until setupMenu runs again.
                    if (confirmChoice == 0) {
                        GameLevel.level = 0;
                        GameState.reset();
                        Shots.release();
                        screenState = 512;
                        Save.applyProgress();

                        // GameLevel.level is checked after GameState.reset and Save.applyProgress. At 19 or
                        // more it is capped at 18 and 12 is returned instead of 16.
                        if (GameLevel.level >= 19) {
                            GameLevel.level = 18;

                            return 12;
                        }

                        return 16;
                    }

                    // The second prompt opens with the lower button (confirmChoice 1) preselected.
                    wrapText(Engine.platform.getText(247), Screen.width - 60);
                    confirmChoice = 1;
                    screenState = 11;
                }

                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 2);
                    Sound.playEffect(6);
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;
                    screenState = 9;
                }

                break;

            // Second confirmation: the upper button resets to level 0 and returns 14 without
            // calling Save.applyProgress. The lower button, or back, rebuilds the state 10 prompt text and
            // returns there with its upper button selected.
            case 11:
                if ((Engine.keys & 0xc104) != 0) {
                    if (confirmChoice == 0) {
                        confirmChoice = 1;
                    } else {
                        confirmChoice = 0;
                    }
                }

                if ((Engine.keys & 0x30020) != 0) {
                    Sound.playEffect(6);
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;

                    // Any value other than 1 here means the upper button was chosen.
                    if (confirmChoice != 1) {
                        screenState = 512;
                        GameLevel.level = 0;
                        GameState.reset();
                        Shots.release();

                        return 14;
                    }

                    String message =
                        new StringBuffer().append(Engine.platform.getText(93))
                        .append(" ").append(Save.data[400] + 1)
                        .append(" - ")
                        .append(Engine.platform.getText(27 + Save.data[400]))
                        .append(Engine.platform.getText(94)).toString();
                    wrapText(message, Screen.width - 60);
                    confirmChoice = 0;
                    screenState = 10;
                }

                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 2);
                    Sound.playEffect(6);
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;

                    String message =
                        new StringBuffer().append(Engine.platform.getText(93))
                        .append(" ").append(Save.data[400] + 1).append(" - ")
                        .append(Engine.platform.getText(27 + Save.data[400]))
                        .append(Engine.platform.getText(94)).toString();
                    wrapText(message, Screen.width - 60);
                    confirmChoice = 0;
                    screenState = 10;
                }

                break;

            // Reset prompt from options: choosing the upper button calls Save.reset and then
            // Save.saveSettings. Both buttons and back return to the options screen and release the
            // wrapped text.
            case 12:
                if ((Engine.keys & 0xc104) != 0) {
                    if (optionChoice == 0) {
                        optionChoice = 1;
                    } else {
                        optionChoice = 0;
                    }
                }

                if ((Engine.keys & 0x30020) != 0) {
                    Sound.playEffect(6);

                    if (optionChoice == 0) {
                        Save.reset();
                        Save.saveSettings();
                    }

                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;
                    screenState = 4;
                    Engine.setScreenMode(true, true, 2);
                }

                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 2);
                    Sound.playEffect(6);
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;
                    screenState = 4;
                }

                break;

            // Notice for a locked play entry. Only the confirm mask closes it, and it returns to
            // the play menu.
            case 13:
                if ((Engine.keys & 0x30020) != 0) {
                    Sound.playEffect(6);
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;
                    screenState = 9;
                    Engine.setScreenMode(true, true, 2);
                }

                break;

            // Language list 0 to 4 with wrap-around. Confirming stores the index in Save.data[1],
            // saves, and loads the matching text file, so all later Engine.platform.getText
            // calls use the new language.
            case 14:
                if ((Engine.keys & 0x4004) != 0) {
                    if (optionChoice > 0) {
                        optionChoice--;
                    } else {
                        optionChoice = 4;
                    }
                }

                if ((Engine.keys & 0x8100) != 0) {
                    if (optionChoice < 4) {
                        optionChoice++;
                    } else {
                        optionChoice = 0;
                    }
                }

                if ((Engine.keys & 0x30020) != 0) {
                    Save.data[1] = (byte) optionChoice;
                    Save.saveSettings();
                    Sound.playEffect(6);

                    // The file is picked from the stored byte, so it always matches what was
                    // saved.
                    switch (Save.data[1]) {
                        case 0:
                            Engine.platform.loadTexts("/Texts.en");

                            break;

                        case 1:
                            Engine.platform.loadTexts("/Texts.fr");

                            break;

                        case 2:
                            Engine.platform.loadTexts("/Texts.ge");

                            break;

                        case 3:
                            Engine.platform.loadTexts("/Texts.it");

                            break;

                        case 4:
                            Engine.platform.loadTexts("/Texts.sp");
                    }

                    screenState = 4;
                    Engine.setScreenMode(true, true, 2);
                }

                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 2);
                    Sound.playEffect(6);
                    screenState = 4;
                }

                break;

            // Error notice after a failed platform request; confirming returns to the main menu.
            case 15:
                if ((Engine.keys & 0x30020) != 0) {
                    Sound.playEffect(6);
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;
                    screenState = 0;
                    Engine.setScreenMode(true, true, 4);
                }

                break;

            // Prompt opened by the back key on the main menu. The upper button (optionChoice 0)
            // stops music and returns 255, the same result as the platformRequest path; the lower
            // button or back returns to the menu.
            case 255:
                if ((Engine.keys & 0xc104) != 0) {
                    if (optionChoice == 0) {
                        optionChoice = 1;
                    } else {
                        optionChoice = 0;
                    }
                }

                if ((Engine.keys & 0x30020) != 0) {
                    Sound.playEffect(6);

                    if (optionChoice != 1) {
                        Sound.stopAll();

                        return 255;
                    }

                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;
                    screenState = 0;
                    Engine.setScreenMode(true, true, 4);
                }

                if ((Engine.keys & 0x40000) != 0) {
                    Engine.setScreenMode(true, true, 4);
                    Sound.playEffect(6);
                    Engine.clearArray(wrappedLines);
                    wrappedLines = null;
                    screenState = 0;
                }

                break;
        }

        // Reached by every screen that does not leave the menu this step.
        return -1;
    }

    /**
     * Draws a dialog holding msg as a title in the large bitmap font and the current wrappedLines
     * in smallFont, centred vertically for btnCount buttons. It returns the y where the caller
     * should place the first button, so it must be called before the buttons are drawn.
     */
    public static int drawMessageBox(Graphics gfx, int x, int bw, String msg,
                                     int btnCount)
    {
        // Height is 50 for the title area, one line per wrapped line plus one spare line, 24 per
        // button, and 20 for the bottom edge. For 3 lines of 14 pixels and 2 buttons: 50 + 56 + 48
        // + 20 = 174.
        int totalHeight =
            50 + ((lineCount + 1) * smallFont.getHeight()) + btnCount * 24;
        totalHeight += 20;
        int y = (Screen.height - totalHeight) / 2;
        drawDialogFrame(gfx, x, y, bw, totalHeight);
        // x and bw place only the frame; the title and lines are centred on the whole screen
        // width.
        drawText(gfx, msg, (Screen.width - measureText(msg)) / 2, y + 25);

        gfx.setFont(smallFont);
        y += 50;

        // Each line is drawn twice: in black 1 pixel down and right as a shadow, then in white on
        // top.
        for (int i = 0; i < lineCount; i++) {
            gfx.setColor(0, 0, 0);
            gfx.drawString(wrappedLines[i],
                           ((Screen.width
                             - smallFont.stringWidth(wrappedLines[i])) / 2) + 1,
                           y + 1, 20);
            gfx.setColor(255, 255, 255);
            gfx.drawString(wrappedLines[i],
                           (Screen.width
                            - smallFont.stringWidth(wrappedLines[i])) / 2, y,
                           20);
            y += smallFont.getHeight();
        }

        // One extra line height of spacing between the text and the first button, matching the +1
        // line in the height.
        return y + smallFont.getHeight();
    }

    /**
     * Draws a dialog with a title and a black panel listing options as (left label, right value)
     * pairs, one pair per row. Left labels are left-aligned and values right-aligned; the first
     * row is all red when firstColorRed is set, and the other rows use green labels and amber
     * values. It returns the y just below the panel plus one line height.
     */
    public static int drawOptionsBox(Graphics gfx, int x, int bw, String msg,
                                     String[] options, int sel,
                                     boolean firstColorRed)
    {
        // options.length / 2 rows plus one spare line, 4 pixels of panel padding, 48 for buttons
        // and 20 for the bottom edge; an odd final entry is ignored.
        int boxHeight =
            50 + ((options.length / 2 + 1) * largeFont.getHeight() + 4) + 48;
        boxHeight += 20;
        int y = (Screen.height - boxHeight) / 2;
        drawDialogFrame(gfx, x, y, bw, boxHeight);
        drawText(gfx, msg, (Screen.width - measureText(msg)) / 2, y + 25);
        y += 50;

        gfx.setColor(0, 0, 0);
        // The panel is inset from both dialog sides by a third of dialogImage's width and is
        // filled black, then outlined in gray at the same size.
        gfx.fillRect(x + dialogImage.getWidth() / 3, y,
                     bw - ((dialogImage.getWidth() / 3) << 1),
                     options.length / 2 * largeFont.getHeight() + 4);
        gfx.setColor(160, 160, 160);
        gfx.drawRect(x + dialogImage.getWidth() / 3, y,
                     bw - (dialogImage.getWidth() / 3 << 1),
                     options.length / 2 * largeFont.getHeight() + 4);
        y += 2;
        gfx.setFont(largeFont);

        // Rows are read as options[2i] and options[2i + 1].
        for (int i = 0; i < options.length / 2; i++) {
            if ((firstColorRed) && (i == 0)) {
                gfx.setColor(255, 0, 0);
                gfx.drawString(options[(i << 1)],
                               x + dialogImage.getWidth() / 3 + 4, y, 20);
                gfx.setColor(255, 0, 0);
                gfx
                    .drawString(options[(i << 1) + 1],
                                bw + x - dialogImage.getWidth() / 3
                                - largeFont.stringWidth(
                                    options[(i << 1) + 1]) - 4, y, 20);
            } else {
                gfx.setColor(0, 255, 0);
                gfx.drawString(options[(i << 1)],
                               x + dialogImage.getWidth() / 3 + 4, y, 20);
                gfx.setColor(255, 204, 0);
                gfx.drawString(options[(i << 1) + 1],
                               (bw + x - dialogImage.getWidth() / 3)
                               - largeFont.stringWidth(options[(i << 1) + 1])
                               - 4, y, 20);
            }

            y += largeFont.getHeight();
        }

        y += 2;

        // One spare line height below the panel, the same spacing drawMessageBox leaves before
        // buttons.
        return y + largeFont.getHeight();
    }

    /**
     * Draws the menu backdrop: four parallax layers clipped between the top and bottom bars, then
     * the banner, the tank with its three wheels, the rock and the bottom logo. Banner, tank,
     * wheels and rock positions come from the intro state that update advances.
     */
    private static void drawBackground(Graphics gfx)
    {
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, Screen.width, Screen.height);
        // The clip keeps the scrolling layers out of the top and bottom bar areas; it is reset
        // before the sprites are drawn.
        gfx.setClip(0, GameState.topBar.getHeight(), Screen.width,
                    Screen.height
                    - (GameState.topBar.getHeight()
                       + GameState.bottomBar.getHeight()));

        // Java's % keeps the sign of the dividend, so a negative offset gives a start x between
        // -width and 0. The do-while then repeats the tile rightward until the screen is covered,
        // drawing at least one tile.
        int x = (Background.farScroll >> 4) % Background.farLayer.getWidth();

        do {
            gfx.drawImage(Background.farLayer, x, Background.farY, 20);
        } while ((x += Background.farLayer.getWidth()) < Screen.width);

        // The mid layer scrolls at a quarter of scroll, the near layer at a half, and the ground layer
        // at full speed, giving the parallax.
        x = (Background.scroll >> 2) % Background.midLayer.getWidth();

        do {
            gfx.drawImage(Background.midLayer, x, Background.midY, 20);
        } while ((x += Background.midLayer.getWidth()) < Screen.width);

        // The band between the bottom of the mid layer and the bottom of the ground layer is
        // filled with Background's colour first, so any gap under the ground tiles shows that
        // colour.
        gfx.setColor(Background.fillRed, Background.fillGreen, Background.fillBlue);
        gfx.fillRect(0, Background.midY + Background.midLayer.getHeight(),
                     Screen.width,
                     ((Background.nearY + Background.nearLayer.getHeight())
                      - (Background.midY + Background.midLayer.getHeight())));

        x = (Background.scroll >> 1) % Background.nearLayer.getWidth();

        do {
            gfx.drawImage(Background.nearLayer, x, Background.nearY, 20);
        } while ((x += Background.nearLayer.getWidth()) < Screen.width);

        x = Background.scroll % Background.groundLayer.getWidth();

        do {
            gfx.drawImage(Background.groundLayer, x, Background.groundY, 20);
        } while ((x += Background.groundLayer.getWidth()) < Screen.width);

        gfx.setClip(0, 0, Screen.width, Screen.height);
        gfx.drawImage(bannerImage, (Screen.width - bannerImage.getWidth()) / 2,
                      bannerY, 20);

        // tankY is stored in quarter pixels, so it is divided by 4 here.
        gfx.drawImage(menuTankImage, tankX, tankY / 4, 20);

        // Wheels jitter vertically while the tank is driving
        int bobY = 0;
        if (wheelSpin != 0) {
            // nextInt() % 2 can be -1, 0 or 1, so each wheel moves by up to one pixel
            // independently. The bob is reused for that wheel's hub so the hub follows it.
            bobY = Enemies.random.nextInt() % 2;
        }
        gfx.drawImage(wheelImage, tankX + 5, tankY / 4 + 76 + bobY, 20);

        // wheelHubImage holds two frames side by side. Step 0 draws no hub, and steps 1 and 2 draw
        // the first or second half.
        if (wheelFrame != 0) {
            gfx.drawRegion(wheelHubImage,
                           (wheelFrame - 1) * (wheelHubImage.getWidth() / 2), 0,
                           wheelHubImage.getWidth() / 2,
                           wheelHubImage.getHeight(), 0, tankX + 10,
                           tankY / 4 + 82 + bobY, 20);
        }

        if (wheelSpin != 0) {
            bobY = Enemies.random.nextInt() % 2;
        }
        gfx.drawImage(wheelImage, tankX + 31, tankY / 4 + 71 + bobY, 20);

        // The middle and rear wheels use wheelFrame + 1 and + 2, so with wheelFrame 1 the front
        // wheel shows frame 1, the middle frame 2 and the rear none.
        if ((wheelFrame + 1) % 3 != 0) {
            gfx.drawRegion(wheelHubImage,
                           ((wheelFrame + 1) % 3 - 1) * (wheelHubImage.getWidth()
                                                         / 2), 0,
                           wheelHubImage.getWidth() / 2,
                           wheelHubImage.getHeight(), 0, tankX + 36,
                           tankY / 4 + 77 + bobY, 20);
        }

        if (wheelSpin != 0) {
            bobY = Enemies.random.nextInt() % 2;
        }
        gfx.drawImage(wheelImage, tankX + 57, tankY / 4 + 64 + bobY, 20);

        if ((wheelFrame + 2) % 3 != 0) {
            gfx.drawRegion(wheelHubImage,
                           ((wheelFrame + 2) % 3 - 1) * (wheelHubImage.getWidth()
                                                         / 2), 0,
                           wheelHubImage.getWidth() / 2,
                           wheelHubImage.getHeight(), 0, tankX + 62,
                           tankY / 4 + 70 + bobY, 20);
        }

        // The rock sits on the bottom edge of the ground layer, the same line tankY is derived from.
        gfx.drawImage(rockImage, rockX,
                      Background.groundY + Background.groundLayer.getHeight()
                      - rockImage.getHeight(), 20);
        // MenuScreens.wwwImage is centred horizontally and vertically within the bottom 30 pixels
        // of the screen.
        gfx.drawImage(MenuScreens.wwwImage,
                      (Screen.width - MenuScreens.wwwImage.getWidth()) / 2,
                      Screen.height - 30 + (30 - MenuScreens.wwwImage
                                                    .getHeight()) / 2, 20);
    }

    /**
     * Draws str in white with a 1-pixel black outline by drawing it in black at the four
     * neighbouring positions first. It uses the Graphics' current font, so callers set largeFont
     * beforehand.
     */
    private static void drawOutlinedText(Graphics gfx, String str, int x,
                                         int y)
    {
        gfx.setColor(0, 0, 0);
        gfx.drawString(str, x, y - 1, 20);
        gfx.drawString(str, x, y + 1, 20);
        gfx.drawString(str, x - 1, y, 20);
        gfx.drawString(str, x + 1, y, 20);
        gfx.setColor(255, 255, 255);
        gfx.drawString(str, x, y, 20);
    }

    /**
     * Fills the screen with 128 horizontal bands from dark orange at the top to bright orange at
     * the bottom.
     */
    private static void drawGradientSky(Graphics gfx)
    {
        for (int i = 0; i < 128; i++) {
            // Band i has red 128 + i and green 1.5 * i with no blue; band 127 is (255, 190, 0).
            gfx.setColor(i + 128, i + (i / 2), 0);
            // Bands are H / 128 + 1 tall so the 128 of them always reach past the bottom. With H
            // 320 each is 3 tall, covering 384 pixels.
            gfx.fillRect(0, (Screen.height / 128 + 1) * i, Screen.width,
                         Screen.height / 128 + 1);
        }
    }

    /**
     * Draws the animated scene behind the score tables: a sky gradient, the rising sun and its
     * growing reflection, three water and ground strips scrolling at different speeds, the island
     * and the tank. It reads the hero images loaded by main-menu entry 1, together with scrollTick
     * and sunRise.
     */
    private static void drawIslandScene(Graphics gfx)
    {
        int groundY = Screen.height - heroGroundImage.getHeight();
        // gradStep is chosen so that gradStep * i reaches about 35328 at the bottom of the sky,
        // whatever its height.
        int gradStep = 35328
                       / (Screen.height - heroGroundImage.getHeight()
                          - heroWater1Image.getHeight()
                          - heroWater2Image.getHeight());

        for (int i = 0; i < Screen.height - heroGroundImage.getHeight()
                            - heroWater1Image.getHeight()
                            - heroWater2Image.getHeight(); i += 2) {
            // From (66, 35, 33) at the top, the >> 8, >> 12 and >> 13 shifts add up to about 138,
            // 8 and 4 at the horizon, ending near (204, 43, 37).
            gfx.setColor(66 + ((gradStep * i) >> 8), 35 + ((gradStep * i) >> 12),
                         33 + ((gradStep * i) >> 13));
            gfx.fillRect(0, i, Screen.width, 2);
        }

        // The sun rests with its top on the upper water strip's top edge when sunRise is 0 and
        // climbs one pixel per 8 steps of sunRise.
        gfx.drawImage(heroSunImage,
                      Screen.width - heroSunImage.getWidth()
                      - (heroSunImage.getWidth() >> 2) + 10,
                      (groundY - heroWater1Image.getHeight()
                       - heroWater2Image.getHeight()) - (sunRise >> 3), 20);

        // Starting at minus (tick mod tile width) and stepping by the tile width covers the screen
        // at any scroll position.
        int x = -(scrollTick % heroGroundImage.getWidth());
        for (int i = x; i < Screen.width; i += heroGroundImage.getWidth()) {
            gfx.drawImage(heroGroundImage, i, groundY, 20);
        }

        int y = groundY - heroWater1Image.getHeight();
        // Upper water strips scroll at half and a quarter of the ground speed, stacked upward from
        // the ground.
        x = -((scrollTick >> 1) % heroWater1Image.getWidth());
        for (int i = x; i < Screen.width; i += heroWater1Image.getWidth()) {
            gfx.drawImage(heroWater1Image, i, y, 20);
        }

        y -= heroWater2Image.getHeight();
        x = -((scrollTick >> 2) % heroWater2Image.getWidth());
        for (int i = x; i < Screen.width; i += heroWater2Image.getWidth()) {
            gfx.drawImage(heroWater2Image, i, y, 20);
        }

        // The reflection is revealed through a clip 6 pixels tall plus one pixel per 16 steps of
        // sunRise, capped at the image height. The image is bottom-aligned to the clip, so it
        // slides down into view as the clip grows.
        int clipH = 6 + (sunRise >> 4);
        if (clipH > heroReflectionImage.getHeight()) {
            clipH = heroReflectionImage.getHeight();
        }
        gfx.setClip(0, y, Screen.width, clipH);
        gfx.drawImage(heroReflectionImage,
                      Screen.width - heroReflectionImage.getWidth()
                      - (heroSunImage.getWidth() >> 3) + 6,
                      (y + clipH) - heroReflectionImage.getHeight(), 20);
        gfx.setClip(0, 0, Screen.width, Screen.height);

        // The island overlaps the top water strip by one pixel.
        y -= heroIslandImage.getHeight() - 1;
        gfx.drawImage(heroIslandImage, 0, y, 20);
        // The tank sits on the bottom of the screen, a sixteenth of the screen width from the
        // left.
        gfx.drawImage(heroTankImage, Screen.width / 16,
                      Screen.height - heroTankImage.getHeight(), 20);
    }

    /**
     * Draws the screen named by screenState using the state update keeps. States with no case,
     * such as 512, draw nothing.
     */
    public static void render(Graphics gfx)
    {
        int cx;

        switch (screenState) {
            case 0:

                // Must match setupMenu and the main-menu limit in update: one row fewer without
                // the full version.
                int hiddenItems = 0;
                if (!GameMIDlet.fullVersion) {
                    hiddenItems = 1;
                }

                drawBackground(gfx);
                int freeHeight =
                    Screen.height - GameState.bottomBar.getHeight()
                    - (12 + bannerImage.getHeight());
                // Buttons are centred in the space between the banner's resting bottom (12 +
                // height) and the bottom bar, assuming five rows of bracket height + 4.
                int startY =
                    12 + bannerImage.getHeight()
                    + (freeHeight - 5
                       * (buttonBracketImage.getHeight() + 4)) / 2;

                for (int i = 6; i < 11 - hiddenItems; i++) {
                    String label = Engine.platform.getText(i);
                    // Row k (0-based) sits at menuX + menuSlide * (k + 1) - 7, so during the slide
                    // each lower row trails further right. Rows are 24 pixels apart.
                    drawButton(gfx,
                               menuX
                               + menuSlide * (i - 6 + 1) - 7, startY,
                               buttonWidth, menuSelection == i - 6,
                               label);
                    startY += 24;
                }

                break;

            // First score table: three columns 13, 9 and 9 units wide, with one unit being a 32nd
            // of the screen width and a unit of margin on each side. Each border line is drawn
            // white 1 pixel down and right, then black on top, giving a shadow.
            case 1:
                drawIslandScene(gfx);

                String title = Engine.platform.getText(133);
                int marginX = Screen.width / 32;
                int tableWidth = Screen.width - marginX * 2;
                int tableY = Screen.height / 10;
                int tableHeight =
                    Screen.height
                    - (tableY + arrowsImage.getHeight() + 4);
                int colWidth = Screen.width / 32;

                drawText(gfx, title, (Screen.width - measureText(title)) / 2,
                      Screen.height / 160);
                gfx.setColor(255, 255, 255);
                gfx.fillRect(marginX + 1, tableY + 1, tableWidth, 2);
                gfx.fillRect(marginX + 1, (tableY + 1)
                             + largeFont.getHeight() + Screen.height / 80,
                             tableWidth, 2);
                gfx.fillRect(marginX + 1, tableY + 1, 2, tableHeight);
                gfx.fillRect(marginX + tableWidth + 1, tableY + 1, 2,
                             tableHeight);
                gfx.fillRect(marginX + colWidth * 13 + 1, tableY + 1, 2,
                             tableHeight);
                gfx.fillRect(marginX + colWidth * 22 + 1, tableY + 1, 2,
                             tableHeight);
                gfx.fillRect(marginX + 1, tableY + tableHeight + 1,
                             tableWidth + 2, 2);
                gfx.setColor(0, 0, 0);
                gfx.fillRect(marginX, tableY, tableWidth, 2);
                gfx.fillRect(marginX,
                             tableY + largeFont.getHeight()
                             + Screen.height / 80, tableWidth, 2);
                gfx.fillRect(marginX, tableY, 2, tableHeight);
                gfx.fillRect(marginX + tableWidth, tableY, 2, tableHeight);
                gfx.fillRect(marginX + colWidth * 13, tableY, 2, tableHeight);
                gfx.fillRect(marginX + colWidth * 22, tableY, 2, tableHeight);
                gfx.fillRect(marginX, tableY + tableHeight, tableWidth + 2, 2);
                gfx.setFont(largeFont);
                title = Engine.platform.getText(167);
                // Headers are centred in their columns and drawn outlined in largeFont.
                drawOutlinedText(gfx, title, marginX
                                                    + (colWidth * 13
                                                       - largeFont
                                                       .stringWidth(title)) / 2,
                                 tableY + Screen.height / 64);
                title = Engine.platform.getText(168);
                drawOutlinedText(gfx, title,
                                 marginX + colWidth * 13
                                 + (colWidth * 9 - largeFont.stringWidth(title))
                                   / 2, tableY + Screen.height / 64);
                title = Engine.platform.getText(169);
                drawOutlinedText(gfx, title,
                                 marginX + 5 + colWidth * 22
                                 + (colWidth * 9 - largeFont.stringWidth(title))
                                   / 2, tableY + Screen.height / 64);
                // Rows are clipped to rowRevealY so they appear from the top down as update
                // grows it.
                gfx.setClip(0, 0, Screen.width, rowRevealY);
                int iterY = tableY + largeFont.getHeight() + Screen.height / 32;

                for (int i = 0; i < 8; i++) {
                    // Each score is four save bytes read as base-100 digits, least significant
                    // first. Bytes 5, 20, 3, 0 give 5 + 2000 + 30000 = 32005.
                    String score =
                        new StringBuffer()
                        .append(Save.data[55 + (i << 2)]
                                + (Save.data[55 + (i << 2) + 1] * 100)
                                + (Save.data[55 + (i << 2) + 2] * 10000)
                                + (Save.data[55 + (i << 2) + 3] * 1000000))
                        .toString();
                    // The 15-pixel bitmap text is centred vertically against the insignia row
                    // height.
                    drawText(gfx, score, marginX
                                                      + (colWidth * 13
                                                         - measureText(score))
                                                        / 2,
                             iterY
                             + (insigniaImage.getHeight() - 15) / 2);
                    score = new StringBuffer()
                            .append(Save.data[i + 5]).toString();
                    drawText(gfx, score, marginX + colWidth * 13
                             + (colWidth * 9 - measureText(score)) / 2,
                             iterY
                             + (insigniaImage.getHeight() - 15) / 2);
                    // insigniaImage is a strip of 19 equal frames, and the frame for row i is
                    // Save.data[i + 15].
                    Engine.drawImagePart(insigniaImage,
                                          (insigniaImage.getWidth() / 19)
                                          * Save.data[i + 15], 0,
                                          insigniaImage.getWidth() / 19,
                                          insigniaImage.getHeight(), gfx,
                                          marginX + colWidth * 22
                                          + (colWidth * 9
                                             - insigniaImage.getWidth() / 19)
                                            / 2, iterY);
                    iterY += insigniaImage.getHeight() + Screen.height / 80;

                    // Rows stop early when the next one would run past the table's bottom line, so
                    // small screens show fewer than eight.
                    if (iterY + insigniaImage.getHeight() > tableY
                                                            + tableHeight) {
                        break;
                    }
                }

                gfx.setClip(0, 0, Screen.width, Screen.height);
                // Only the right half of arrowsImage is drawn, because this first page can only
                // move forward.
                Engine.drawImagePart(arrowsImage, arrowsImage.getWidth()
                                                             / 2, 0,
                                      arrowsImage.getWidth() / 2,
                                      arrowsImage.getHeight(), gfx,
                                      (Screen.width - arrowsImage.getWidth()
                                                          / 2) / 2,
                                      Screen.height
                                      - arrowsImage.getHeight());

                break;

            // Second table: the first column holds a time, and its divider is drawn 12 units in
            // and 5 pixels to the left. Headers and the other columns follow the first table's
            // pattern.
            case 2:
                drawIslandScene(gfx);
                title = Engine.platform.getText(134);
                marginX = Screen.width / 32;
                tableWidth = Screen.width - marginX * 2;
                tableY = Screen.height / 10;
                tableHeight = Screen.height - (tableY + arrowsImage.getHeight() + 4);
                colWidth = Screen.width / 32;
                drawText(gfx, title, (Screen.width - measureText(title)) / 2,
                      Screen.height / 160);
                gfx.setColor(255, 255, 255);
                gfx.fillRect(marginX + 1, tableY + 1, tableWidth, 2);
                gfx.fillRect(marginX + 1, (tableY + 1) + largeFont.getHeight()
                                                          + Screen.height / 80,
                             tableWidth, 2);
                gfx.fillRect(marginX + 1, tableY + 1, 2, tableHeight);
                gfx.fillRect(marginX + tableWidth + 1, tableY + 1, 2,
                             tableHeight);
                gfx.fillRect(marginX - 5 + colWidth * 12 + 1, tableY + 1, 2,
                             tableHeight);
                gfx.fillRect(marginX + colWidth * 22 + 1, tableY + 1, 2,
                             tableHeight);
                gfx.fillRect(marginX + 1, tableY + tableHeight + 1,
                             tableWidth + 2, 2);
                gfx.setColor(0, 0, 0);
                gfx.fillRect(marginX, tableY, tableWidth, 2);
                gfx.fillRect(marginX, tableY + largeFont.getHeight()
                                              + Screen.height / 80,
                             tableWidth, 2);
                gfx.fillRect(marginX, tableY, 2, tableHeight);
                gfx.fillRect(marginX + tableWidth, tableY, 2, tableHeight);
                gfx.fillRect(marginX - 5 + colWidth * 12, tableY, 2,
                             tableHeight);
                gfx.fillRect(marginX + colWidth * 22, tableY, 2, tableHeight);
                gfx.fillRect(marginX, tableY + tableHeight, tableWidth + 2, 2);
                gfx.setFont(largeFont);
                title = Engine.platform.getText(170);
                drawOutlinedText(gfx, title,
                                 marginX + (colWidth * 12
                                            - largeFont.stringWidth(title)) / 2,
                                 tableY + Screen.height / 64);
                title = Engine.platform.getText(171);
                drawOutlinedText(gfx, title, marginX + colWidth * 12
                                 + (colWidth * 10 - largeFont.stringWidth(title))
                                   / 2, tableY + Screen.height / 64);
                title = Engine.platform.getText(169);
                drawOutlinedText(gfx, title, marginX + 5
                                 + colWidth * 22
                                 + (colWidth * 9 - largeFont.stringWidth(title))
                                   / 2, tableY + Screen.height / 64);
                gfx.setClip(0, 0, Screen.width, rowRevealY);
                iterY = tableY + largeFont.getHeight() + Screen.height / 32;

                for (int i = 0; i < 8; i++) {
                    // The time is built as minutes, an apostrophe, then seconds padded to two
                    // digits and a double quote, read from the pair at 190 + 2i (seconds) and 191
                    // + 2i (minutes). Minutes 3 and seconds 7 give 3'07".
                    String score =
                        new StringBuffer()
                        .append(Save.data[190 + (i << 1) + 1]).append("'")
                        .toString();

                    if (Save.data[190 + (i << 1)] < 10) {
                        score = new StringBuffer().append(score).append("0")
                                .toString();
                    }

                    score = new StringBuffer().append(score)
                            .append(Save.data[190 + (i << 1)]).append("\"")
                            .toString();
                    drawText(gfx, score, marginX
                                                      + (colWidth * 12
                                                         - measureText(score))
                                                        / 2,
                             iterY
                             + (insigniaImage.getHeight() - 15) / 2);
                    // Second column: two base-100 bytes, 25 + 2i and 26 + 2i.
                    score =
                        new StringBuffer()
                        .append(Save.data[25 + (i << 1)]
                                + (Save.data[25 + (i << 1) + 1] * 100))
                        .toString();
                    drawText(gfx, score, marginX + colWidth * 12
                             + (colWidth * 10 - measureText(score)) / 2,
                             iterY
                             + (insigniaImage.getHeight() - 15) / 2);
                    // Same 19-frame insignia strip, indexed by Save.data[i + 45].
                    gfx.drawRegion(insigniaImage,
                                   (insigniaImage.getWidth() / 19)
                                   * Save.data[i + 45], 0,
                                   insigniaImage.getWidth() / 19,
                                   insigniaImage.getHeight(), 0, marginX
                                                                          + colWidth
                                                                          * 22
                                                                          + (colWidth
                                                                             * 9
                                                                             - insigniaImage
                                                                             .getWidth() / 19)
                                                                       / 2,
                                   iterY, 20);
                    iterY += insigniaImage.getHeight() + Screen.height / 80;

                    if (iterY + insigniaImage.getHeight() > tableY
                                                            + tableHeight) {
                        break;
                    }
                }

                gfx.setClip(0, 0, Screen.width, Screen.height);
                // The middle page shows both arrow halves side by side around the centre, since it
                // can go both ways.
                Engine.drawImagePart(arrowsImage, 0, 0,
                                      arrowsImage.getWidth() / 2,
                                      arrowsImage.getHeight(), gfx,
                                      Screen.width / 2
                                      - arrowsImage.getWidth() / 2 - 2,
                                      Screen.height
                                      - arrowsImage.getHeight());
                Engine.drawImagePart(arrowsImage, arrowsImage.getWidth()
                                                             / 2, 0,
                                      arrowsImage.getWidth() / 2,
                                      arrowsImage.getHeight(), gfx,
                                      Screen.width / 2 + 2,
                                      Screen.height
                                      - arrowsImage.getHeight());

                break;

            // Third table: same layout as the second, with scores from the four bytes at 240 + 4i,
            // the second column from Save.data[i + 220] and insignia frames from Save.data[i +
            // 230]. Only the left arrow is shown because this is the last page.
            case 3:
                drawIslandScene(gfx);
                title = Engine.platform.getText(135);
                marginX = Screen.width / 32;
                tableWidth = Screen.width - marginX * 2;
                tableY = Screen.height / 10;
                tableHeight = Screen.height - (tableY + arrowsImage.getHeight() + 4);
                colWidth = Screen.width / 32;
                drawText(gfx, title, (Screen.width - measureText(title)) / 2,
                      Screen.height / 160);
                gfx.setColor(255, 255, 255);
                gfx.fillRect(marginX + 1, tableY + 1, tableWidth, 2);
                gfx.fillRect(marginX + 1, (tableY + 1) + largeFont.getHeight()
                                                          + Screen.height / 80,
                             tableWidth, 2);
                gfx.fillRect(marginX + 1, tableY + 1, 2, tableHeight);
                gfx.fillRect(marginX + tableWidth + 1, tableY + 1, 2,
                             tableHeight);
                gfx.fillRect(marginX + colWidth * 12 + 1 - 5, tableY + 1, 2,
                             tableHeight);
                gfx.fillRect(marginX + colWidth * 22 + 1, tableY + 1, 2,
                             tableHeight);
                gfx.fillRect(marginX + 1, tableY + tableHeight + 1,
                             tableWidth + 2, 2);
                gfx.setColor(0, 0, 0);
                gfx.fillRect(marginX, tableY, tableWidth, 2);
                gfx.fillRect(marginX, tableY + largeFont.getHeight()
                                              + Screen.height / 80,
                             tableWidth, 2);
                gfx.fillRect(marginX, tableY, 2, tableHeight);
                gfx.fillRect(marginX + tableWidth, tableY, 2, tableHeight);
                gfx.fillRect(marginX - 5 + colWidth * 12, tableY, 2,
                             tableHeight);
                gfx.fillRect(marginX + colWidth * 22, tableY, 2, tableHeight);
                gfx.fillRect(marginX, tableY + tableHeight, tableWidth + 2, 2);
                gfx.setFont(largeFont);
                title = Engine.platform.getText(167);
                drawOutlinedText(gfx, title,
                                 marginX + (colWidth * 12
                                            - largeFont.stringWidth(title)) / 2,
                                 tableY + Screen.height / 64);
                title = Engine.platform.getText(171);
                drawOutlinedText(gfx, title, marginX + colWidth * 12
                                 + (colWidth * 10 - largeFont.stringWidth(title))
                                   / 2, tableY + Screen.height / 64);
                title = Engine.platform.getText(169);
                drawOutlinedText(gfx, title, marginX + 5
                                 + colWidth * 22
                                 + (colWidth * 9 - largeFont.stringWidth(title))
                                   / 2, tableY + Screen.height / 64);
                gfx.setClip(0, 0, Screen.width, rowRevealY);
                iterY = tableY + largeFont.getHeight() + Screen.height / 32;

                for (int i = 0; i < 8; i++) {
                    String score =
                        new StringBuffer()
                        .append(Save.data[240 + (i << 2)]
                                + (Save.data[240 + (i << 2) + 1] * 100)
                                + (Save.data[240 + (i << 2) + 2] * 10000)
                                + (Save.data[240 + (i << 2) + 3] * 1000000))
                        .toString();
                    drawText(gfx, score, marginX
                                                      + (colWidth * 12
                                                         - measureText(score))
                                                        / 2,
                             iterY
                             + (insigniaImage.getHeight() - 15) / 2);
                    score = new StringBuffer()
                            .append(Save.data[i + 220]).toString();
                    drawText(gfx, score, marginX + colWidth * 12
                             + (colWidth * 10 - measureText(score)) / 2,
                             iterY
                             + (insigniaImage.getHeight() - 15) / 2);
                    Engine.drawImagePart(insigniaImage,
                                          (insigniaImage.getWidth() / 19)
                                          * Save.data[i + 230], 0,
                                          insigniaImage.getWidth() / 19,
                                          insigniaImage.getHeight(), gfx,
                                          marginX + colWidth * 22
                                          + (colWidth * 9
                                             - insigniaImage.getWidth() / 19)
                                            / 2, iterY);
                    iterY += insigniaImage.getHeight() + Screen.height / 80;

                    if (iterY + insigniaImage.getHeight() > tableY
                                                            + tableHeight) {
                        break;
                    }
                }

                gfx.setClip(0, 0, Screen.width, Screen.height);
                Engine.drawImagePart(arrowsImage, 0, 0,
                                      arrowsImage.getWidth() / 2,
                                      arrowsImage.getHeight(), gfx,
                                      (Screen.width - arrowsImage.getWidth()
                                                          / 2) / 2,
                                      Screen.height
                                      - arrowsImage.getHeight());

                break;

            // Options screen: a fixed 240 x 215 dialog centred on the screen, five 140-wide
            // buttons at 24-pixel steps, and two checkbox columns at cx + 160 and cx + 202 for the
            // first three rows.
            case 4:
                cx = (Screen.width - 240) / 2;
                freeHeight = (Screen.height - 215) / 2;
                drawBackground(gfx);
                drawDialogFrame(gfx, cx, freeHeight, 240, 215);
                title = Engine.platform.getText(8);
                drawText(gfx, title, (Screen.width - measureText(title)) / 2,
                      freeHeight + 25);
                // freeHeight now marks the top of the first button row, 75 pixels below the dialog
                // top.
                freeHeight += 75;
                gfx.setFont(smallFont);
                gfx.setColor(0, 0, 0);
                // Column headers (strings 2 and 3) are centred over each checkbox by offsetting a
                // quarter of checkedImage's width, which is half of one of its two frames, and are
                // drawn with a 1-pixel black shadow.
                gfx.drawString(Engine.platform.getText(2),
                               (cx + 160 + checkedImage.getWidth() / 4)
                               - smallFont.stringWidth(
                                   Engine.platform.getText(2))
                                 / 2 + 1,
                               (freeHeight - (smallFont.getHeight()
                                              + smallFont.getHeight() / 3))
                                   + 1, 20);
                gfx.setColor(255, 255, 255);
                gfx.drawString(Engine.platform.getText(2),
                               (cx + 160 + checkedImage.getWidth() / 4)
                               - smallFont.stringWidth(
                                   Engine.platform.getText(2))
                                 / 2,
                               freeHeight - (smallFont.getHeight()
                                             + smallFont.getHeight() / 3), 20);
                gfx.setColor(0, 0, 0);
                gfx.drawString(Engine.platform.getText(3),
                               (cx + 202 + checkedImage.getWidth() / 4)
                               - smallFont.stringWidth(
                                   Engine.platform.getText(3))
                                 / 2 + 1,
                               (freeHeight - (largeFont.getHeight()
                                              + smallFont.getHeight() / 3))
                                   + 1, 20);
                gfx.setColor(255, 255, 255);
                gfx.drawString(Engine.platform.getText(3),
                               (cx + 202 + checkedImage.getWidth() / 4)
                               - smallFont.stringWidth(
                                   Engine.platform.getText(3))
                                 / 2,
                               freeHeight - (largeFont.getHeight()
                                             + smallFont.getHeight() / 3), 20);
                drawButton(gfx, cx + 20, freeHeight, 140, subSelection == 0,
                           Engine.platform.getText(18));

                // The left frame of checkedImage marks the column for the current state: at cx +
                // 160 when the setting is on, at cx + 202 when it is off, with the other frame in
                // the other column.
                if (Engine.isSoundOn()) {
                    gfx.drawRegion(checkedImage, 0, 0,
                                   checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 160,
                                   freeHeight, 20);
                    gfx.drawRegion(checkedImage, checkedImage.getWidth() >> 1,
                                   0, checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 202,
                                   freeHeight, 20);
                } else {
                    gfx.drawRegion(checkedImage, checkedImage.getWidth() >> 1,
                                   0, checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 160,
                                   freeHeight, 20);
                    gfx.drawRegion(checkedImage, 0, 0,
                                   checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 202,
                                   freeHeight, 20);
                }

                drawButton(gfx, cx + 20, freeHeight + 24, 140, subSelection == 1,
                           Engine.platform.getText(19));

                if (Engine.isVibrationOn()) {
                    gfx.drawRegion(checkedImage, 0, 0,
                                   checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 160,
                                   freeHeight + 24, 20);
                    gfx.drawRegion(checkedImage, checkedImage.getWidth() >> 1,
                                   0, checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 202,
                                   freeHeight + 24, 20);
                } else {
                    gfx.drawRegion(checkedImage, checkedImage.getWidth() >> 1,
                                   0, checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 160,
                                   freeHeight + 24, 20);
                    gfx.drawRegion(checkedImage, 0, 0,
                                   checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 202,
                                   freeHeight + 24, 20);
                }

                // Row 2 shows the Save.data[3] flag, with value 1 counting as on.
                drawButton(gfx, cx + 20, freeHeight + 48, 140, subSelection == 2,
                           Engine.platform.getText(95));

                if (Save.data[3] == 1) {
                    gfx.drawRegion(checkedImage, 0, 0,
                                   checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 160,
                                   freeHeight + 48, 20);
                    gfx.drawRegion(checkedImage, checkedImage.getWidth() >> 1,
                                   0, checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 202,
                                   freeHeight + 48, 20);
                } else {
                    gfx.drawRegion(checkedImage, checkedImage.getWidth() >> 1,
                                   0, checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 160,
                                   freeHeight + 48, 20);
                    gfx.drawRegion(checkedImage, 0, 0,
                                   checkedImage.getWidth() >> 1,
                                   checkedImage.getHeight(), 0, cx + 202,
                                   freeHeight + 48, 20);
                }

                // Language and reset rows are plain buttons without checkboxes.
                drawButton(gfx, cx + 20, freeHeight + 72, 140, subSelection == 3,
                           Engine.platform.getText(20));
                drawButton(gfx, cx + 20, freeHeight + 96, 140, subSelection == 4,
                           Engine.platform.getText(96));

                break;

            // Text-page menu: a dialog 40 pixels narrower than the screen and 142 tall, centred,
            // with three buttons two-thirds of the screen wide. On a 240-pixel screen that is 120
            // + 40 = 160.
            case 5:
                freeHeight = (Screen.height - 142) / 2;
                drawBackground(gfx);
                drawCenteredDialog(gfx, freeHeight, Screen.width - 40, 142);
                title = Engine.platform.getText(9);
                drawText(gfx, title, (Screen.width - measureText(title)) / 2,
                      freeHeight + 25);
                freeHeight += 50;
                drawCenteredButton(gfx, freeHeight, (Screen.width
                                                                  / 2)
                                                                 + (Screen.width
                                                                    / 6),
                                   infoSelection == 0,
                                   Engine.platform.getText(21));
                drawCenteredButton(gfx, freeHeight + 24,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   infoSelection == 1,
                                   Engine.platform.getText(22));
                drawCenteredButton(gfx, freeHeight + 48,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   infoSelection == 2,
                                   Engine.platform.getText(23));

                break;

            // Text pages: gradient sky, footer art on the bottom edge, the wrapped text at
            // scrollOffset, and a scrollbar when the text is taller than the screen.
            case 6:
            case 7:
            case 8:
                drawGradientSky(gfx);
                gfx.drawImage(creditsImage, 0,
                              Screen.height - creditsImage.getHeight(), 20);

                // The track's height leaves room for Engine.softkeyImage at the bottom; the thumb
                // area inside is 4 pixels shorter.
                if (lineCount * smallFont.getHeight() > Screen.height) {
                    int barHeight = Screen.height - Engine.softkeyImage.getHeight()
                                    - 3;
                    gfx.setColor(255, 255, 255);
                    gfx.drawRect(Screen.width - 10 - 2, 1, 10, barHeight);
                    barHeight -= 4;
                    // pages is the text height divided by the page step from update, rounded up.
                    // With 45 lines of 16 pixels on a 320-pixel screen that is 720 / 320, rounded
                    // up to 3.
                    int pages =
                        lineCount * smallFont.getHeight()
                        / (Screen.height / smallFont.getHeight()
                           * smallFont.getHeight());

                    if ((lineCount * smallFont.getHeight()
                            % (Screen.height / smallFont.getHeight()
                               * smallFont.getHeight()) != 0)) {
                        pages++;
                    }

                    // Each page gets an equal share of the track, and the thumb's offset is the
                    // number of pages scrolled times that share, plus 3 pixels of track padding.
                    int thumbHeight = barHeight / pages;
                    int scrollPos = (-scrollOffset * thumbHeight)
                                    / (Screen.height / smallFont.getHeight()
                                       * smallFont.getHeight());
                    scrollPos += 3;
                    gfx.fillRect(Screen.width - 10, scrollPos, 7, thumbHeight);
                }

                gfx.setFont(smallFont);

                for (int i = 0; i < lineCount; i++) {
                    int xPos = 0;

                    // Lines more than one line height above the top are skipped, and drawing stops
                    // at the first line whose bottom would pass the screen bottom.
                    if (scrollOffset + smallFont.getHeight() * i >= -smallFont
                                                      .getHeight()) {
                        if (scrollOffset + smallFont.getHeight() * i
                                + smallFont.getHeight() > Screen.height) {
                            break;
                        }

                        // With the scrollbar showing, text is shifted 10 pixels left to keep it
                        // clear of the bar.
                        if (lineCount * smallFont.getHeight() > Screen
                                                                    .height) {
                            xPos = -10;
                        }

                        gfx.setColor(0, 0, 0);
                        gfx.drawString(wrappedLines[i],
                                       ((Screen.width
                                         - smallFont.stringWidth(wrappedLines[i]))
                                        / 2) + 1
                                       + xPos, scrollOffset
                                               + smallFont.getHeight() * i
                                               + 1, 20);
                        gfx.setColor(255, 255, 255);
                        gfx.drawString(wrappedLines[i],
                                       ((Screen.width
                                         - smallFont.stringWidth(wrappedLines[i]))
                                        / 2) + xPos, scrollOffset
                                                     + smallFont.getHeight() * i,
                                       20);
                    }
                }

                break;

            // Play menu: the same dialog and button layout as the text-page menu, with strings 12
            // to 15 and subSelection as the cursor.
            case 9:
                freeHeight = (Screen.height - 142) / 2;
                drawBackground(gfx);
                drawCenteredDialog(gfx, freeHeight, Screen.width - 40, 142);
                title = Engine.platform.getText(12);
                drawText(gfx, title, (Screen.width - measureText(title)) / 2,
                      freeHeight + 25);
                freeHeight += 50;
                drawCenteredButton(gfx, freeHeight, (Screen.width
                                                                  / 2)
                                                                 + (Screen.width
                                                                    / 6),
                                   subSelection == 0, Engine.platform.getText(13));
                drawCenteredButton(gfx, freeHeight + 24,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   subSelection == 1, Engine.platform.getText(14));
                drawCenteredButton(gfx, freeHeight + 48,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   subSelection == 2, Engine.platform.getText(15));

                break;

            // First confirmation prompt: title string 132 above the wrapped save description and
            // two wide buttons.
            case 10:
                drawBackground(gfx);
                startY = drawMessageBox(gfx, 15, Screen.width - 30,
                                        Engine.platform.getText(132), 2);
                drawCenteredButton(gfx, startY, (Screen.width / 2)
                                                                      + (Screen.width
                                                                         / 6),
                                   confirmChoice == 0, Engine.platform.getText(24));
                drawCenteredButton(gfx, startY + 24,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   confirmChoice == 1, Engine.platform.getText(25));

                break;

            // Second confirmation: narrower buttons of a third of the screen width, with
            // confirmChoice 0 on top.
            case 11:
                drawBackground(gfx);
                startY = drawMessageBox(gfx, 15, Screen.width - 30,
                                        Engine.platform.getText(25), 2);
                drawCenteredButton(gfx, startY, Screen.width / 3,
                                   confirmChoice == 0, Engine.platform.getText(0));
                drawCenteredButton(gfx, startY + 24, Screen.width / 3,
                                   confirmChoice == 1, Engine.platform.getText(1));
                break;

            // Reset prompt from options; optionChoice 0 is the upper button.
            case 12:
                drawBackground(gfx);
                startY = drawMessageBox(gfx, 15, Screen.width - 30,
                                        Engine.platform.getText(102), 2);
                drawCenteredButton(gfx, startY, Screen.width / 3,
                                   optionChoice == 0, Engine.platform.getText(0));
                drawCenteredButton(gfx, startY + 24, Screen.width / 3,
                                   optionChoice == 1, Engine.platform.getText(1));

                break;

            // Locked-entry notice: one always-highlighted button, closed by the confirm mask in
            // update.
            case 13:
                drawBackground(gfx);
                startY = drawMessageBox(gfx, 15, Screen.width - 30,
                                        Engine.platform.getText(129), 1);
                drawCenteredButton(gfx, startY, Screen.width / 3, true,
                                   Engine.platform.getText(126));

                break;

            // Language list: lineCount was set to 0 on entry, so the box holds only the title and
            // five buttons, 50 + 1 line + 120 + 20 pixels tall.
            case 14:
                drawBackground(gfx);
                startY = drawMessageBox(gfx, 20, Screen.width - 40,
                                        Engine.platform.getText(20), 5);
                drawCenteredButton(gfx, startY,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   optionChoice == 0,
                                   Engine.platform.getText(162));
                drawCenteredButton(gfx, startY + 24,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   optionChoice == 1,
                                   Engine.platform.getText(163));
                drawCenteredButton(gfx, startY + 48,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   optionChoice == 2,
                                   Engine.platform.getText(164));
                drawCenteredButton(gfx, startY + 72,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   optionChoice == 3,
                                   Engine.platform.getText(165));
                drawCenteredButton(gfx, startY + 96,
                                   (Screen.width / 2) + (Screen.width / 6),
                                   optionChoice == 4,
                                   Engine.platform.getText(166));

                break;

            // The button is placed at the y returned by drawMessageBox, which therefore runs
            // first.
            case 15:
                drawBackground(gfx);
                drawCenteredButton(gfx, drawMessageBox(gfx, 15,
                                    Screen.width - 30,
                                    Engine.platform.getText(125), 1),
                                   Screen.width / 3, true,
                                   Engine.platform.getText(126));

                break;

            // Prompt opened from the main menu's back key, with the random message in wrappedLines
            // and two buttons a third of the screen wide.
            case 255:
                drawBackground(gfx);
                startY = drawMessageBox(gfx, 15, Screen.width - 30,
                                        Engine.platform.getText(131), 2);
                drawCenteredButton(gfx, startY, Screen.width / 3,
                                   optionChoice == 0, Engine.platform.getText(0));
                drawCenteredButton(gfx, startY + 24, Screen.width / 3,
                                   optionChoice == 1, Engine.platform.getText(1));

                break;
        }
    }
}

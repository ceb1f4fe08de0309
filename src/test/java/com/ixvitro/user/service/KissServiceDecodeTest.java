/*
 * Drives KissService with the KISS link off and the type 1 layout. decodeAprs takes a raw monitor
 * line and formatAndSend takes lines that are already decoded, and each test reads the UDP
 * commands they produce. The own position comes from the properties, so the distance and compass
 * text on the LCD_1000 row are fixed. clear runs before each test, so await can't match commands
 * left over from an earlier one. CapturedOutput exposes the logged JSON for checks on type, relay,
 * azimuth and coordinates.
 */
package com.ixvitro.user.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.ixvitro.user.LcdTest;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * Jobs 3 and 4, type 1 layout: decode_aprs output as direwolf 1.6 and 1.7 both print it, then
 * the rules of formatAndSend.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(properties = {"kiss.enable=false", "lcd.type=1", "location.lat=39.9",
    "location.long=116.3", "alert.call-sign=ZZ0ZZ"})
class KissServiceDecodeTest extends LcdTest {

    @Autowired
    private KissService ks;

    @BeforeEach
    void clear() {
        LCD.clear();
    }

    @Test
    void positionBeacon() throws InterruptedException {
        ks.decodeAprs("[0] N0CALL-7>APRS,WIDE1-1:!3954.60N/11623.40E>090/036/A=000150 144.640MHz Hello there");
        // Row 0 is the call sign padded with spaces, then a time of day as HH:MM:SS.
        assertThat(LCD.await("LCD_0000 N0CALL-7   ", 10)).matches("LCD_0000 N0CALL-7   \\d\\d:\\d\\d:\\d\\d");
        // The beacon lies about 7.78 km east of the configured own position.
        assertThat(LCD.await("LCD_1000", 2)).endsWith("  E  7.78km");
        // direwolf 1.7 prints "alt 46 m", 1.6 "alt 150 ft"
        assertThat(LCD.await("LCD_1001", 2)).startsWith("LCD_1001C90  A").endsWith("144.640M");
        // Comment text wraps: the LCD_1002 row holds 20 characters and the rest moves to LCD_1003.
        assertThat(LCD.await("LCD_1002", 2)).isEqualTo("LCD_1002 144.640MHz Hello th");
        assertThat(LCD.await("LCD_1003", 2)).isEqualTo("LCD_1003ere");
        assertThat(LCD.await("LCD_0000>", 2)).isEqualTo("LCD_0000>");
    }

    @Test
    void speedAndAltitudeAsDirewolf17PrintsThem() throws InterruptedException {
        ks.formatAndSend(Arrays.asList(
            "N0CALL-8>APRS,WIDE1-1:!3954.60N/11623.40E>090/036/A=000150 144.640MHz Hello there",
            "Position, normal car (side view)",
            "N 39 54.6000, E 116 23.4000, 67 km/h (41 MPH), course 90, alt 46 m (150 ft), 144.640 MHz",
            " 144.640MHz Hello there"));
        // Speed is shown with one decimal, and altitude is taken from the metric value, 46 m.
        assertThat(LCD.await("LCD_1000", 2)).isEqualTo("LCD_100067.0km/h   E  7.78km");
        assertThat(LCD.await("LCD_1001", 2)).isEqualTo("LCD_1001C90  A46m   144.640M");
    }

    @Test
    void message(CapturedOutput out) throws InterruptedException {
        ks.decodeAprs("[0] N0CALL-5>APK004,WIDE1-1::BG1ABC-9 :Hi there{5");
        // For a message, the '-' in the sender's SSID shows as '~'.
        assertThat(LCD.await("LCD_0000 N0CALL~5", 10)).matches("LCD_0000 N0CALL~5   \\d\\d:\\d\\d:\\d\\d");
        // The second row gives the addressee, and the next row gives the text with its {5 suffix.
        assertThat(LCD.await("LCD_1000", 2)).isEqualTo("LCD_1000To:BG1ABC-9 ");
        assertThat(LCD.await("LCD_1001", 2)).isEqualTo("LCD_1001Hi there{5");
        // The logged JSON marks a message as type 2.
        assertThat(out.getOut()).contains("\"type\":2");
    }

    @Test
    void threeLineDecodeIsStoredTwoLineIsNot() throws InterruptedException {
        ks.formatAndSend(Arrays.asList("to connect to TCP KISS TNC at localhost (127.0.0.1), port 8001",
            "ERROR - Could not parse monitoring format input!"));
        // Two decoded lines, such as a connect notice and an error, must produce no LCD command,
        // while the three-line decode below does.
        Thread.sleep(300);
        assertThat(LCD.commands()).isEmpty();
        ks.formatAndSend(Arrays.asList("N0CALL-9>APDW17:!3954.60N/11623.40E>090/036/A=000150",
            "Position, normal car (side view), DireWolf, WB2OSZ",
            "N 39 54.6000, E 116 23.4000, 67 km/h (41 MPH), course 90, alt 46 m (150 ft)"));
        LCD.await("LCD_0000 N0CALL-9   ", 2);
    }

    @Test
    void relaysAndBearingToTheSouthwest(CapturedOutput out) throws InterruptedException {
        // Only hops marked '*' count; a WIDE hop records the station before it.
        ks.formatAndSend(Arrays.asList("BG2XYZ>APDW17,N1CALL,WIDE1*,N2CALL*:!3948.00N/11612.00E>",
            "Position", "N 39 48.0000, E 116 12.0000"));
        // A relayed station gets '*' after its call sign.
        assertThat(LCD.await("LCD_0000 BG2XYZ*", 2)).startsWith("LCD_0000 BG2XYZ*    ");
        // The JSON bearing 217.7 is the -180..180 value shifted into 0..360; (217.7+11.25)/22.5 =
        // 10.17, which floors to index 10, "SW".
        assertThat(LCD.await("LCD_1000", 2)).endsWith(" SW 14.02km");
        assertThat(out.getOut()).contains("\"relay\":[\"N1CALL\",\"N2CALL\"]", "\"azimuthAngle\":217.7");
    }

    @Test
    void southAndWestAreNegative(CapturedOutput out) throws InterruptedException {
        ks.formatAndSend(Arrays.asList("VK2ABC>APRS:!3354.00S/15130.00W>", "Position", "S 33 54.0000, W 151 30.0000"));
        // A distance of five digits before the point fills the field with no leading space.
        assertThat(LCD.await("LCD_1000", 2)).endsWith(" ESE12493.95km");
        // S and W turn the decimal degrees negative; 33° 54' gives 33.9.
        assertThat(out.getOut()).contains("\"lat\":-33.9,", "\"lon\":-151.5,");
    }

    @Test
    void malformedPositionIsStoredWithoutValues() throws InterruptedException {
        ks.formatAndSend(Arrays.asList("BG3XYZ-1>APRS:!bad", "Position", "N bad, E bad, course 90"));
        // Unparseable coordinates leave the whole 20-column row blank, but the beacon is still
        // shown.
        assertThat(LCD.await("LCD_1000", 2)).isEqualTo("LCD_1000" + String.format("%20s", ""));
        assertThat(LCD.await("LCD_1001", 2)).startsWith("LCD_1001C90  ");
    }
}

package com.ixvitro.user.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

import org.junit.jupiter.api.Test;

class GpsUtilTest {

    private final GpsUtil gu = new GpsUtil();

    @Test
    void distanceAndBearing() {
        float[] r = new float[3];
        // one degree of longitude on the equator: 111319.5 m, due east
        gu.computeDistanceAndBearing(0, 0, 0, 1, r);
        assertThat((double) r[0]).isCloseTo(111319.5, within(556.0));
        assertThat(r[1]).isCloseTo(90f, within(0.01f));
        assertThat(r[2]).isCloseTo(90f, within(0.01f));
        // one degree of latitude from the equator: 110574 m, due north
        gu.computeDistanceAndBearing(0, 0, 1, 0, r);
        assertThat((double) r[0]).isCloseTo(110574, within(553.0));
        assertThat(r[1]).isCloseTo(0f, within(0.01f));
        // to the south-west the bearing is negative, as atan2 gives it
        gu.computeDistanceAndBearing(39.9, 116.3, 39.8, 116.2, r);
        assertThat(r[1]).isBetween(-150f, -135f);
    }

    @Test
    void compassText() {
        assertThat(gu.getCharAzimuthAngle(0)).isEqualTo("N");
        assertThat(gu.getCharAzimuthAngle(11.2)).isEqualTo("N");
        assertThat(gu.getCharAzimuthAngle(11.25)).isEqualTo("NNE");
        assertThat(gu.getCharAzimuthAngle(90)).isEqualTo("E");
        assertThat(gu.getCharAzimuthAngle(191.25)).isEqualTo("SSW");
        assertThat(gu.getCharAzimuthAngle(348.7)).isEqualTo("NNW");
        assertThat(gu.getCharAzimuthAngle(348.75)).isEqualTo("N");
        assertThat(gu.getCharAzimuthAngle(359)).isEqualTo("N");
    }
}

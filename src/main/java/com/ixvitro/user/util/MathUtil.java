/*
 * Adds Double values that may be null and rounds doubles half-up to a given number of decimal
 * places.
 */
package com.ixvitro.user.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.springframework.stereotype.Component;

@Component
public class MathUtil {
	/**
	 * Null counts as absent: one null gives the other value, both null give null.
	 */
	public Double sumWithNull(Double a,Double b) {
		if(a==null) {
			return b;
		}else if(b==null) {
			return a;
		}else {
			return a+b;			
		}
	}
	public double rounding1(double f) {
		return rounding(f,1);
	}
	public double rounding2(double f) {
		return rounding(f,2);
	}
	public double rounding3(double f) {
		return rounding(f,3);
	}
	public double rounding4(double f) {
		return rounding(f,4);
	}
	
	public double rounding(double f,int decimal) {
		// new BigDecimal(double) keeps the exact binary value, so 2.675 rounds to 2.67 at two
		// places, being stored just below 2.675.
		BigDecimal b = new BigDecimal(f);
		return 	b.setScale(decimal,RoundingMode.HALF_UP).doubleValue();
	}
	
}

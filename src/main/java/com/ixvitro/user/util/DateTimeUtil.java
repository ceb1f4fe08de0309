/*
 * Holds shared formatter patterns and helpers that find the start of the day, month or year whose
 * boundary falls at a chosen hour, parse text into LocalDateTime, and cut a time down to the whole
 * hour.
 */
package com.ixvitro.user.util;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class DateTimeUtil {
	public static final DateTimeFormatter YEAR = DateTimeFormatter.ofPattern("yyyy");
	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	public static final DateTimeFormatter DATE1 = DateTimeFormatter.ofPattern("yyyyMMdd");
	public static final DateTimeFormatter DATE2 = DateTimeFormatter.ofPattern("MMdd");
	public static final DateTimeFormatter DATE3 = DateTimeFormatter.ofPattern("yyyy-MM");
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
	public static final DateTimeFormatter TIME_HM = DateTimeFormatter.ofPattern("HH:mm");
	public static final DateTimeFormatter TIMEN1 = DateTimeFormatter.ofPattern("HHmmssSSS");
	public static final DateTimeFormatter MD_HM = DateTimeFormatter.ofPattern("MMdd HHmm");
	public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public static final DateTimeFormatter DATE_TIME_T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	public static final DateTimeFormatter DATE_TIME_N = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	public static final DateTimeFormatter DATE_TIME_H = DateTimeFormatter.ofPattern("yyyy-MM-dd HH");
	public static final DateTimeFormatter DATE_TIME_S = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
	public static final DateTimeFormatter DATE_TIME_SS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	/**
	 * Returns tm's day at initHour:00, or the previous day's when tm is earlier; e.g. tm at 02:30
	 * with initHour 6 gives the day before at 06:00, while tm at 07:00 gives the same day at
	 * 06:00. initHour must be 0 to 23, or LocalDateTime.of throws.
	 */
	public LocalDateTime firstTimeOfDay(LocalDateTime tm,int initHour) {
		LocalDateTime btm=LocalDateTime.of(tm.getYear(),tm.getMonthValue(),tm.getDayOfMonth(),initHour, 0);
		if(tm.isBefore(btm)) {
			btm=btm.minusDays(1);
		}
		return btm;
	}
	/**
	 * Same rule per month: the 1st at initHour, stepped back one month if tm precedes it, so the
	 * 1st at 03:00 with initHour 6 maps to the previous month's 1st at 06:00.
	 */
	public LocalDateTime firstTimeOfMonth(LocalDateTime tm,int initHour) {
		LocalDateTime btm=LocalDateTime.of(tm.getYear(),tm.getMonthValue(),1,initHour, 0);
		if(tm.isBefore(btm)) {
			btm=btm.minusMonths(1);
		}
		return btm;
	}
	/**
	 * Same rule per year, from 1 January at initHour.
	 */
	public LocalDateTime firstTimeOfYear(LocalDateTime tm,int initHour) {
		LocalDateTime btm=LocalDateTime.of(tm.getYear(),1,1,initHour, 0);
		if(tm.isBefore(btm)) {
			btm=btm.minusYears(1);
		}
		return btm;
	}
	
	/**
	 * Each string, with suffix appended when given, must match yyyy-MM-dd HH:mm:ss; e.g. a
	 * yyyy-MM-dd string with suffix " 00:00:00". One bad string makes the whole call return null,
	 * never a partial array; no strings give an empty array.
	 */
	public LocalDateTime[] parseDateTime(String suffix,String... time) {
		LocalDateTime[] r=new LocalDateTime[time.length];
		try {
			if(suffix==null) {
				for(int i=0; i<time.length;i++) {
					r[i]=LocalDateTime.parse(time[i],DateTimeUtil.DATE_TIME);
				}				
			}else {
				for(int i=0; i<time.length;i++) {
					r[i]=LocalDateTime.parse(time[i]+suffix,DateTimeUtil.DATE_TIME);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return r;
	}
	

	/**
	 * Keeps the date and hour, dropping minutes, seconds and nanoseconds.
	 */
	public LocalDateTime getSharpLocalDateTime(LocalDateTime tm) {
		return LocalDateTime.of(tm.toLocalDate(), LocalTime.of(tm.getHour(), 0));
	}
}

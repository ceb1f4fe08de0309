/*
 * Closes any Closeable, flushing it first when it is also Flushable; null is ignored and
 * exceptions are only printed.
 */
package com.ixvitro.user.util;

import java.io.Closeable;
import java.io.Flushable;

import org.springframework.stereotype.Component;

@Component

public class CloseUtil {
	//关流	
	public <T extends Closeable> void close(T t) {
		if(t==null) {
			return;
		}
		try {
			if(t instanceof Flushable) {
				((Flushable)t).flush();
			}
			t.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

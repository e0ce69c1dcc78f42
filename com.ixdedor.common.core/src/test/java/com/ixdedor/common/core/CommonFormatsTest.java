/*
 * Checks that the shared SQL date format holds up under concurrent use. Four pool threads each
 * round-trip their own date through parse and format 20000 times, and each must get only its own
 * date back.
 */
package com.ixdedor.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/** The shared date formats, as the order and auto publisher jobs use them from their own threads. */
class CommonFormatsTest {

	@Test
	void severalThreadsFormatAndParseTheirOwnDatesAtOnce() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> results = new ArrayList<>();
		for (int day = 1; day <= 4; day++) {
			String date = "2024-12-0" + day;
			results.add(pool.submit(() -> {
				for (int i = 0; i < 20000; i++) {
					String back = CommonFormats.SQL_DATE_FORMAT.format(CommonFormats.SQL_DATE_FORMAT.parse(date));
					// A mismatch is returned at once, so the assertion shows which text another
					// thread's date put in its place.
					if (!back.equals(date)) {
						return back;
					}
				}
				return date;
			}));
		}
		for (int day = 1; day <= 4; day++) {
			assertEquals("2024-12-0" + day, results.get(day - 1).get());
		}
		pool.shutdown();
	}
}

/*
 * Writes lyric text to a temporary file in a chosen charset, parses it with LrcRead, and checks
 * the times and texts of the entries it returns.
 */
package com.tornevel.zgxsd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tornevel.zgxsd.model.LyricContent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.junit.Test;

/**
 * The lyric rules the recording and playing screens rest on: times in ms, sorted, several tags on a
 * line, other tags and bad lines skipped, GBK files read too.
 */
public class LrcReadTest {

	/**
	 * Encodes the text in the given charset, so the same helper feeds UTF-8 and GBK files, then
	 * returns the list LrcRead built from that file's path.
	 */
	private static List<LyricContent> read(String text, String charset) throws Exception {
		File file = File.createTempFile("lrc", ".lrc");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(Charset.forName(charset)));
		out.close();
		LrcRead lrcRead = new LrcRead();
		lrcRead.Read(file.getPath());
		return lrcRead.GetLyricContent();
	}

	@Test
	public void parsesTimesInMillisecondsSortedWithRepeatedLines() throws Exception {
		List<LyricContent> lines = read("\uFEFF[ti:小星星]\n[ar:儿歌]\n"
				+ "[00:12.50]一闪一闪亮晶晶\n"
				+ "[01:02.05][00:30.10]满天都是小星星\n"
				+ "no tag here\n[xx:10.00]bad\n"
				+ "[00:05]开始\n[00:20.123]挂在天上放光明\n", "UTF-8");

		// Worked times: [01:02.05] is 62 s + 50 ms = 62050, [00:05] with no fraction is 5000, and
		// [00:20.123] is 20123; the BOM, ti/ar tags, untagged and xx lines yield nothing.
		int[] times = {5000, 12500, 20123, 30100, 62050};
		String[] texts = {"开始", "一闪一闪亮晶晶", "挂在天上放光明", "满天都是小星星", "满天都是小星星"};
		assertEquals(times.length, lines.size());
		for (int i = 0; i < times.length; i++) {
			assertEquals(times[i], lines.get(i).getLyricTime());
			assertEquals(texts[i], lines.get(i).getLyric());
		}
	}

	@Test
	public void readsGbkAndStartsOverOnEachRead() throws Exception {
		assertEquals("小燕子", read("[00:01.00]小燕子\n", "GBK").get(0).getLyric());

		// A new reader with no Read call yet must give an empty list.
		LrcRead lrcRead = new LrcRead();
		assertTrue(lrcRead.GetLyricContent().isEmpty());
	}
}

/*
 * Reads a whole file into memory, decodes it as UTF-8 or falls back to GBK, and turns each line
 * into LyricContent entries through parseLine, which appends to the shared list. Read replaces the
 * list before parsing and sorts it afterwards, so GetLyricContent returns the sorted result of the
 * latest Read. Before any Read it returns an empty list.
 */
package com.tornevel.zgxsd.utils;

import com.tornevel.zgxsd.model.LyricContent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取LRC歌词文件
 * 
 * 每行形如 [mm:ss.xx]歌词，一行可以有多个时间标签；[ti:] [ar:] 等其他标签和不合格式的行跳过。
 */
public class LrcRead {

	/** 时间标签 [mm:ss] [mm:ss.x] [mm:ss.xx] [mm:ss.xxx] */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

	/**
	 * Replaced on each Read, so a list obtained earlier from GetLyricContent keeps the old lines.
	 */
	private List<LyricContent> mLyricList = new ArrayList<LyricContent>();

	public LrcRead() {
		super();
	}

	/**
	 * 读取歌词文件，结果按时间排序
	 * 
	 * @param filePath 歌词文件路径
	 */
	public void Read(String filePath) throws FileNotFoundException, IOException {
		mLyricList = new ArrayList<LyricContent>();
		InputStream in = new FileInputStream(filePath);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			// All bytes are collected before decoding, because the encoding can only be chosen
			// once the whole content has been seen.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		BufferedReader reader = new BufferedReader(new StringReader(decode(out.toByteArray())));
		String line;
		while ((line = reader.readLine()) != null) {
			parseLine(line.trim());
		}
		// 排序稳定，时间相同的行保持文件里的先后
		Collections.sort(mLyricList, new Comparator<LyricContent>() {
			@Override
			public int compare(LyricContent lhs, LyricContent rhs) {
				return lhs.getLyricTime() < rhs.getLyricTime() ? -1
						: (lhs.getLyricTime() == rhs.getLyricTime() ? 0 : 1);
			}
		});
	}

	/**
	 * 取得歌词列表，没有读到歌词时是空列表
	 */
	public List<LyricContent> GetLyricContent() {
		return mLyricList;
	}

	/**
	 * 行首连续的时间标签各自生成一句相同文字的歌词
	 */
	private void parseLine(String line) {
		List<Integer> times = new ArrayList<Integer>();
		Matcher matcher = TIME_TAG.matcher(line);
		int end = 0;
		// Only tags that begin exactly where the previous one ended count, so tags after the lyric
		// text stay in the text. A line such as "[ti:name]" does not match the pattern and adds
		// nothing.
		while (matcher.find() && matcher.start() == end) {
			// Example: "[01:02.5]Hi" gives 1*60000 + 2*1000 + 500 = 62500 ms.
			int time = Integer.parseInt(matcher.group(1)) * 60000 + Integer.parseInt(matcher.group(2)) * 1000;
			String fraction = matcher.group(3);
			if (fraction != null) {
				// 补足三位就是毫秒：.5 = 500，.25 = 250
				time += Integer.parseInt((fraction + "00").substring(0, 3));
			}
			times.add(time);
			end = matcher.end();
		}
		// For a line with no leading tag, end stays 0 and times is empty, so nothing is added.
		String text = line.substring(end).trim();
		// "[00:10][01:20]Chorus" adds two entries, at 10000 and 80000 ms, with the same text.
		for (int time : times) {
			LyricContent content = new LyricContent();
			content.setLyricTime(time);
			content.setLyric(text);
			mLyricList.add(content);
		}
	}

	/**
	 * UTF-8(可带BOM)，不是合法的UTF-8时按GBK
	 */
	private static String decode(byte[] data) {
		int offset = 0;
		// The UTF-8 byte order mark is skipped so it does not end up in front of the first lyric.
		if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
			offset = 3;
		}
		ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
		try {
			// REPORT makes any invalid UTF-8 sequence throw instead of being replaced, and that
			// exception is what triggers the GBK fallback.
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(buffer).toString();
		} catch (CharacterCodingException e) {
			return new String(data, offset, data.length - offset, Charset.forName("GBK"));
		}
	}
}

/*
 * Builds HTML snippets for Android text views by wrapping strings in font color, size and bold
 * tags, and strips HTML back to plain rows. The main path is formatNumber: formatText first marks
 * numbers and the words in formatKeys with bracketed markers such as [cheng], [blue] and [end].
 * formatColor or formatNumber then turns those markers into font tags from the shared static
 * prefixes. init must run before any orange output if HtmlFontPreCheng should follow the app's
 * orange color resource; until then the hard-coded default is used.
 */
package com.velvono.magnet.common;

import android.content.Context;

import com.velvono.magnet.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Title: StyleUtil.java<br>
 * Description: 字符样式工具类 <br>
 * 
 */
public class StyleUtil {
	private static final String TAG = "StyleUtil";
	public static final String HtmlFontPre = "<font color=\"#1f688a\">";
	public static final String HtmlFontPreGreen = "<font color=\"#3f9c11\">";
	/**
	 * Not final because init overwrites it with the resource color; every later orange tag reads
	 * the current value.
	 */
	public static String HtmlFontPreCheng = "<font color=\"#935656\">";
	public static final String HtmlEnd = "</font>";

	/**
	 * Compiled lazily on the first formatText call and then reused by all later calls.
	 */
	public static Pattern patternNumber;
	/**
	 * 可能要高亮的串
	 */
	public static final String[] formatKeys = { "持续效果:", "主动效果:", "被动效果:",
			"附魔", "主动特效:", "被动特效:", "寒冰惩戒", "使用该英雄:", "对抗该英雄:", "唯一被动",
			"唯一激活", "唯一主动", "唯一光环", "符文,天赋小提示:", "推荐召唤师技能", "魔法伤害",
			"[cheng]物理伤害", "[cheng]真实伤害","被动：","主动：","主动:","被动:","激活:",

	};

	/**
	 * 这个需要在APP初始化的入口调用，用于传入ORANGE颜色
	 * 
	 * @param ctx
	 */
	public static void init(Context ctx) {
		// The color int is ARGB, so for an opaque color toHexString gives eight digits and
		// substring(2) drops the alpha byte, leaving the six-digit RGB that the font tag needs.
		HtmlFontPreCheng = "<font color=\"#"+ Integer.toHexString(ctx.getResources().getColor(R.color.txt_orange)).substring(2)+"\">";
	}

	public static String getBR(String str) {
		return (str != null && str.length() > 0) ? "<br>" + str : "";
	}

	public static String image(int id) {
		return "<img text-align=\"center\" align=\"top\" vspace=5 src=\"" + id + "\"/>";
	}

	public static String center(String in) {
		return in;
	}

	public static String small(String in) {
		return "<small>" + in + "</small>";
	}

	/**
	 * 粗体
	 * 
	 * @param in
	 * @return
	 */
	public static String bold(String in) {
		return "<b>" + in + "</b>";
	}

	public static String big(String in) {
		return "<big>" + in + "</big>";
	}

	public static String bg(String in) {
		return "<b style=\"background-color:green\">" + in + "</b>";
	}

	public static String getColorFont(String str, boolean isbig) {
		String bigs = isbig ? "<big>" : "";
		return bigs + HtmlFontPre + str + HtmlEnd + (isbig ? "</big>" : "");
	}

	/**
	 * 获取橙色的文字
	 * 
	 * @param str
	 * @param isSmall
	 * @return
	 */
	public static String getColorChengFont(String str, boolean isSmall) {
		String bigs = isSmall ? "<small>" : "";
		String s = isSmall ? "</small>" : "";
		return bigs + HtmlFontPreCheng + str + HtmlEnd + s;
	}

	public static String cheng(String str) {
		return getColorChengFont(str, true);
	}

	public static String chengNormal(String str) {
		return getColorChengFont(str, false);
	}

	public static String hint(String str, int zoom) {
		return getColorHtml(str, "#888888", zoom);
	}

	public static String gold(String str, int size) {
		return getColorHtml(str, "#1f688a", size);
	}

	public static String getColorHtml(String str, String color, int size) {

		String preColor = "<font color=\"" + color + "\">";
		String endColor = "</font>";

		// A positive size nests "big" tags and a negative one nests "small" tags, |size| times.
		// For example, size 2 gives <big><big>…</big></big>, size -1 gives one small pair, and 0
		// adds no size tags.
		String sizeHtml = size > 0 ? "big" : "small";
		sizeHtml = (size == 0) ? "" : sizeHtml;
		String preSize = "";
		String endSize = "";
		for (int i = 0; i < Math.abs(size); i++) {
			preSize += "<" + sizeHtml + ">";
			endSize += "</" + sizeHtml + ">";
		}

		return preSize + preColor + str + endColor + endSize;
	}

	/**
	 * 格式化字符串
	 * 
	 * @param text
	 * @param color
	 * @param zoom
	 * @return
	 */
	public static String getTextHtmlFormat(String text, int color, int zoom) {
		String baseHtml = "<font color=\"#" + color + "\">" + text + "</font>";

		// Only one of these two loops runs: zoom 2 wraps two <big> pairs, zoom -2 wraps two
		// <small> pairs.
		for (int i = 0; i < zoom; i++) {
			baseHtml = "<big>" + baseHtml + "</big>";
		}
		for (int i = 0; i > zoom; i--) {
			baseHtml = "<small>" + baseHtml + "</small>";
		}
		return baseHtml;
	}

	/**
	 * 格式化字符串
	 * 
	 * @param text
	 * @param color
	 * @param zoom
	 * @return
	 */
	public static String getTextHtmlFormat(String text, String color, int zoom) {
		String baseHtml = "<font color=\"" + color + "\">" + text + "</font>";

		for (int i = 0; i < zoom; i++) {
			baseHtml = "<big>" + baseHtml + "</big>";
		}
		for (int i = 0; i > zoom; i--) {
			baseHtml = "<small>" + baseHtml + "</small>";
		}
		return baseHtml;
	}

	public static String removeAllBlank(String inString) {
		if (inString == null)
			return "";
		// Removes every whitespace character, including spaces between words. A null input returns
		// "" instead of throwing.
		return inString.replaceAll("\\s*|\t|\r|\n", "");
	}

	public static String removeAllHTML(String inString) {
		return inString.replaceAll("<[^>]*>", "");
	}

	public static String removeSpecial(String inString) {
		return inString.replaceAll("&[A-Za-z]+;", "");
	}

	public static String formatHtmlToRow(String html) {
		String desFormeted = removeAllHTML(html);

		// 换行先标记为@，再去除空白
		desFormeted = desFormeted.replace("\r", "@");
		desFormeted = removeAllBlank(desFormeted);
		while (desFormeted.contains("@@")) {
			desFormeted = desFormeted.replace("@@", "@");
		}
		// Leading and trailing markers are trimmed so the result has no empty first or last row.
		if (desFormeted.indexOf("@") == 0)
			desFormeted = desFormeted.replaceFirst("@", "");
		if (desFormeted.length() > 0 && desFormeted.lastIndexOf("@") == desFormeted.length() - 1)
			desFormeted = desFormeted.substring(0, desFormeted.length() - 1);
		desFormeted = desFormeted.replace("@", "\n");
		return desFormeted;
	}

	/**
	 * 格式化词条，把符文里需要高亮的词给格式化
	 * 
	 * @param txtIn
	 * @return
	 */
	public static String formatText(String txtIn) {
		if (txtIn == null)
			return "";
		// 对于数字的格式化，默认橙色，魔法伤害特别的是用蓝色
		String numberColor = "[cheng]";
		if (txtIn.contains("魔法伤害")) {
			numberColor = "[blue]";
		}
		// 先格式化数字
		if (patternNumber == null) {
			// Matches an optional minus sign, digits, an optional decimal part and any trailing
			// percent signs, such as "-12.5%".
			patternNumber = Pattern.compile("(-?\\d+\\.?\\d*%*)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
		}
		Matcher matcher = patternNumber.matcher(txtIn);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String content = matcher.group();
			MLOG.i(TAG, "formatText pattern" + content);
			// For example, "造成50魔法伤害" gives "造成[blue]50[end]魔法伤害", and the keyword pass then wraps
			// "魔法伤害" in [blue] and [end].
			matcher.appendReplacement(result, numberColor + content + "[end]");
		}
		matcher.appendTail(result);
		// 格式化关键字
		String toReplace;
		boolean isCheng;
		String colorTag;
		for (int i = 0, n = formatKeys.length; i < n; i++) {
			toReplace = formatKeys[i];
			isCheng = toReplace.contains("[cheng]");
			if (isCheng) {
				toReplace = toReplace.replace("[cheng]", "");
			}
			if (result.indexOf(toReplace) >= 0) {
				colorTag = isCheng ? "[cheng]" : "[blue]";
				// Replaces every occurrence of the key. Keys are applied in array order, so text
				// already wrapped by an earlier key can stop a later key from matching.
				result = new StringBuffer(result.toString().replace(toReplace, colorTag + toReplace + "[end]"));
			}
		}
		return result.toString();

	}

	/**
	 * Edits the buffer in place. The search restarts after the inserted text, so a replacement
	 * that contains src is not matched again.
	 */
	public static void replace(StringBuffer in, String src, String to) {
		int index = in.indexOf(src);
		int length = src.length();
		while (index >= 0 && index < in.length()) {
			in = in.replace(index, index + length, to);
			index += to.length();
			index = in.indexOf(src, index);
		}
	}

	/**
	 * 格式化词条
	 * 
	 * @param txt
	 * @return
	 */
	public static String formatNumber(String txt) {
		MLOG.i(TAG, "formatNumber : " + txt);
		// Markers from formatText become the font prefixes and HtmlEnd; [green] has no source in
		// formatText but is still mapped.
		return formatText(txt).replace("[cheng]", HtmlFontPreCheng).replace("[blue]", HtmlFontPre)
				.replace("[green]", HtmlFontPreGreen).replace("[end]", HtmlEnd);
	}

	/**
	 * 高亮词条Formater后的高亮
	 * 
	 * @param txt
	 * @return
	 */
	public static String formatColor(String txt) {
		return txt.replace("[cheng]", HtmlFontPreCheng).replace("[blue]", HtmlFontPre).replace("[green]",
				HtmlFontPreGreen).replace("[end]", HtmlEnd);
	}

	/**
	 * 获取带花的费用
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public static String getColoredPrice(String key, String value) {
		// With no key, only the value is shown in the blue color.
		if (key == null)
			return gold(value, 0);
		return getColorFont(key, false) + " " + gold(value, 0);
	}

	/**
	 * 获取带花的费用
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public static String getColoredPriceSmall(String key, String value) {
		return StyleUtil.small(getColoredPrice(key, value));
	}
}

package com.welvaren.sdk.payment;

import java.util.ArrayList;

/**
 * The known pay groups. A group's code is its options' two-digit codes joined: "2952" holds "29"
 * and "52", "283041" holds "28", "30" and "41"; the others hold their own code.
 */
public class PayChannel {

	private static final PayChannel[] CHANNELS = {
		new PayChannel("95", "网银", "pay_icon_95.png"),
		new PayChannel("43", "财付通", "pay_icon_43.png"),
		new PayChannel("2952", "支付宝", "pay_icon_2952.png"),
		new PayChannel("283041", "手机充值卡", "pay_icon_283041.png"),
		new PayChannel("20", "4399一卡通", "pay_icon_20.png"),
		new PayChannel("96", "快捷支付", "pay_icon_96.png"),
	};

	public final String code;
	public final String label;
	public final String iconName;

	private PayChannel(String code, String label, String iconName) {
		this.code = code;
		this.label = label;
		this.iconName = iconName;
	}

	public static PayChannel find(String groupCode) {
		for (int i = 0; i < CHANNELS.length; i ++) {
			if (CHANNELS[i].code.equalsIgnoreCase(groupCode)) {
				return CHANNELS[i];
			}
		}
		return null;
	}

	/**
	 * The code of the known group holding the option code, or the code itself.
	 */
	private static String groupOf(String code) {
		for (int i = 0; i < CHANNELS.length; i ++) {
			String group = CHANNELS[i].code;
			for (int j = 0; j + 2 <= group.length(); j += 2) {
				if (group.substring(j, j + 2).equalsIgnoreCase(code)) {
					return group;
				}
			}
		}
		return code;
	}

	/**
	 * One item per group present in the options, in order of first appearance.
	 */
	public static ArrayList convert(ArrayList options) {
		ArrayList groups = new ArrayList();
		for (int i = 0; i < options.size(); i ++) {
			String group = groupOf(((PayListItem) options.get(i)).code);
			if (findItem(groups, group) == null) {
				PayListItem item = new PayListItem();
				item.code = group;
				groups.add(item);
			}
		}
		return groups;
	}

	public static ArrayList filterOptions(ArrayList options, String groupCode) {
		ArrayList subs = new ArrayList();
		for (int i = 0; i < options.size(); i ++) {
			PayListItem item = (PayListItem) options.get(i);
			if (groupOf(item.code).equalsIgnoreCase(groupCode)) {
				subs.add(item);
			}
		}
		return subs;
	}

	/**
	 * Returns null when no option has the code.
	 */
	public static PayOption findOption(ArrayList options, String code) {
		return (PayOption) findItem(options, code);
	}

	private static PayListItem findItem(ArrayList items, String code) {
		for (int i = 0; i < items.size(); i ++) {
			PayListItem item = (PayListItem) items.get(i);
			if (item.code.equalsIgnoreCase(code)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Notes shown under the card form; "" for the codes that need none.
	 */
	public static String notice(String code) {
		if ("28".equals(code)) {
			return "移动充值卡：卡号10至17位，密码8至18位。";
		}
		if ("30".equals(code)) {
			return "联通充值卡：卡号15位，密码19位。";
		}
		if ("41".equals(code)) {
			return "电信充值卡：卡号19位，密码18位。";
		}
		if ("20".equals(code)) {
			return "一卡通：卡号16位，密码16位。";
		}
		return "";
	}
}

/*
 * Constant lookup tables held as interface fields: operator names, tariff plans, supported phone
 * model strings and province names.
 */
package unnamed;

public interface CarrierData {

	/**
	 * Each row pairs a display name with a short Latin code, so column 0 holds the name and column
	 * 1 the code.
	 */
	public static final String[][] operatorNames = {
			new String[] { "中国移动", "CMCC" },
	};

	/**
	 * The single row alternates a plan name with a numeric string, so plan k sits at index 2k and
	 * its number at 2k+1.
	 */
	public static final String[][] tariffPlans = {
			new String[] { "神州行", "30000", "全球通", "10000", "动感地带",
					"20000" }
	};

	public static final String[] phoneModels = { "5320", "5500s", "5630",
			"5700", "5710", "5730", "6110n", "6120c", "6121c", "6122c", "6124c",
			"6124v", "6200c", "6210s", "6210si", "6220c", "6290", "6650",
			"6650f", "6650t", "6700s", "6702s", "6710n", "6720c", "6730c",
			"6760s", "6788", "6788i", "6790", "6790s", "E5", "E50", "E51",
			"E52", "E55", "E60", "E61", "E61i", "E62", "E63", "E65", "E66",
			"E70", "E71", "E71i", "E71x", "E72", "E72i", "E72n", "E73", "E75",
			"N71", "N73", "N75", "N76", "N77", "N78", "N79", "N79 eco", "N80",
			"N81", "N82", "N85", "N86", "N91", "N92", "N93", "N93i", "N95",
			"N95 NAM", "N96", "N96-3", "C5", "C5-01", "X5-00", "X5-01", "5228",
			"5230", "5230nuron", "5232", "5233", "5235", "5250", "5530", "5530",
			"5800i", "5800", "5800", "5802", "5900", "C4", "C6", "N97", "X6",
			"X6m", };
	public static final String[] provinces = { "广东", "江苏", "河北", "山东", "河南",
			"福建", "浙江", "天津", "北京", "四川", "辽宁", "安徽", "陕西", "湖南", "山西",
			"内蒙古", "云南", "重庆", "甘肃", "新疆" };
}

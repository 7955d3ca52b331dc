/*
 * Splits Alipay's raw answer on }; and keeps the braced value of each part whose key it knows.
 * Unknown keys are ignored, and keys that never appear leave their fields null.
 */
package pay.alipay;

/**
 * Alipay's answer, resultStatus={9000};result={...};memo={...}, split into its three values.
 */
public class AlipayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public AlipayResult(String rawResult) {
		for (String part : rawResult.split("\\};")) {
			// For example resultStatus={9000 gives 9000: the value starts after ={ and loses one
			// trailing }, which only the last part still has; a part without ={ gets indexOf -1
			// and so keeps everything from its second character.
			String value = part.substring(part.indexOf("={") + 2).replaceFirst("\\}$", "");
			if (part.startsWith("resultStatus=")) {
				resultStatus = value;
			} else if (part.startsWith("result=")) {
				result = value;
			} else if (part.startsWith("memo=")) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}

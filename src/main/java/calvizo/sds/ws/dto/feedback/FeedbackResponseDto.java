package calvizo.sds.ws.dto.feedback;

/**
 * ご意見送信のレスポンス（"results" の内容）。
 */
public class FeedbackResponseDto {

	public String apiVersion;

	public int resultsAvailable;

	public int resultsReturned;

	public int resultsStart;

	public String status;

	public String message;
}

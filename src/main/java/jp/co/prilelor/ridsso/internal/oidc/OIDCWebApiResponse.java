/*
 * Wraps an HttpResponse as one of three outcomes. Success and Error keep the raw response and also
 * parse its header fields into a Header; Failure holds only the raw failure. Parsing looks for a
 * Date field, matched without regard to case, and turns its first value into a Date using a fixed
 * English pattern. A missing field or an unparseable value leaves date null.
 */
package jp.co.prilelor.ridsso.internal.oidc;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.prilelor.ridsso.internal.Logger;
import jp.co.prilelor.ridsso.internal.net.HttpResponse;
import jp.co.prilelor.ridsso.utils.DateUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class OIDCWebApiResponse<T extends HttpResponse> {

  @NonNull
  public final T httpResponse;

  OIDCWebApiResponse(@NonNull T httpResponse) {
    this.httpResponse = httpResponse;
  }

  public static class Success extends OIDCWebApiResponse<HttpResponse.Success> {

    @NonNull
    public final Header header;

    Success(@NonNull HttpResponse.Success httpResponse) {
      super(httpResponse);
      this.header = Header.parse(httpResponse.header);
    }
  }

  public static class Error extends OIDCWebApiResponse<HttpResponse.Error> {

    @NonNull
    public final Header header;

    Error(@NonNull HttpResponse.Error httpResponse) {
      super(httpResponse);
      this.header = Header.parse(httpResponse.header);
    }
  }

  public static class Failure extends OIDCWebApiResponse<HttpResponse.Failure> {

    Failure(@NonNull HttpResponse.Failure httpResponse) {
      super(httpResponse);
    }
  }


  public static class Header {

    @Nullable
    public final Date date;

    private Header(@NonNull Builder builder) {
      this.date = builder.date;
    }

    @NonNull
    private static Header parse(Map<String, List<String>> headerFields) {

      Builder headerBuilder = builder();

      // A null or empty header map yields a Header whose date is null.
      if (headerFields == null || headerFields.size() == 0) {
        return headerBuilder.build();
      }

      // If keys such as "Date" and "date" both appear, each match overwrites the previous one, so
      // the result depends on the map's iteration order.
      for (String header : headerFields.keySet()) {
        List<String> value = headerFields.get(header);

        // Case-insensitive match against "Date", so a field spelled "date" is read too.
        if (Key.Date.keyName.equalsIgnoreCase(header)) {
          headerBuilder.setDate(parseDate(value));
        }

      }
      return headerBuilder.build();
    }

    @Nullable
    private static Date parseDate(List<String> values) {
      Date date = null;
      if (values == null || values.size() == 0) {
        return date;
      }
      try {
        // Only the first value of the field is parsed; any further values are ignored.
        String source = values.get(0);
        // The pattern reads a day name, a comma, a two-digit day, a month name, a four-digit year,
        // the time and a zone name. Locale.US makes the day and month names parse as English
        // whatever the device locale.
        String format = "EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz";
        date = DateUtils.parse(format, source, Locale.US);

      } catch (ParseException e) {
        Logger.e("###", e.getMessage(), e);
      }
      return date;

    }

    @NonNull
    private static Builder builder() {
      return new Builder();
    }

    static class Builder {

      @Nullable
      private Date date;

      private Builder() {
      }

      @NonNull
      Builder setDate(@Nullable Date date) {
        this.date = date;
        return this;
      }

      @NonNull
      Header build() {
        return new Header(this);
      }
    }

    /**
     * HTTP Headerを構成するKey
     */
    public enum Key {
      /**
       * keyName is the spelling that parse() compares, ignoring case, with each header field name.
       */
      Date("Date");

      @NonNull
      public final String keyName;

      Key(@NonNull String keyName) {
        this.keyName = keyName;
      }
    }
  }
}

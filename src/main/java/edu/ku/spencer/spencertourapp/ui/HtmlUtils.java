/*
 * Converts HTML-marked text to a Spanned, turning newlines into line breaks first, and picks the
 * fromHtml overload by API level.
 */
package edu.ku.spencer.spencertourapp.ui;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

  public static Spanned toSpanned(String string) {
    string = string.replace("\n", "<br />");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
    else
      return Html.fromHtml(string);
  }

}

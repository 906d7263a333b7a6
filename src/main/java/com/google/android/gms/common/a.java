/*
 * Singleton helper, with one instance created eagerly and returned by a(), that builds an
 * indeterminate progress dialog and picks intents by an integer code. Other checks are passed
 * straight to b, and intent creation goes to h.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.R;
import com.google.android.gms.common.internal.h;

public class a
{
  public static final int a = b.a_4;
  private static final a b_3 = new a();

  a()
  {
  }

  /**
   * Builds a tag of the form gcore_<a>-<s>-<package name>-<version code>. An empty s or a null
   * context leaves its segments empty but keeps the dashes, and an unknown package drops only the
   * version. Example: s "x", package p and version 7 give gcore_<a>-x-p-7.
   */
  private String b(Context context, String s)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("gcore_");
    builder.append(a);
    builder.append("-");
    if (!TextUtils.isEmpty(s))
      builder.append(s);
    builder.append("-");
    if (context != null)
      builder.append(context.getPackageName());
    builder.append("-");
    if (context != null)
    {
      try
      {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        builder.append(versionCode);
      }
      catch (PackageManager.NameNotFoundException e)
      {
      }
    }
    return builder.toString();
  }

  public static a a()
  {
    return b_3;
  }

  public boolean a(Context context, String s)
  {
    return b.a(context, s);
  }

  public final boolean a(int i)
  {
    return b.a(i);
  }

  public Dialog a(Activity activity, DialogInterface.OnCancelListener listener)
  {
    ProgressBar progressBar = new ProgressBar(activity, null, 16842874);
    progressBar.setIndeterminate(true);
    progressBar.setVisibility(View.VISIBLE);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(progressBar);
    builder.setMessage(activity.getResources().getString(R.string.common_google_play_services_updating_text, new Object[] { b.b(activity) }));
    builder.setTitle(R.string.common_google_play_services_updating_title);
    builder.setPositiveButton("", null);
    AlertDialog dialog = builder.create();
    b.a(activity, listener, "GooglePlayServicesUpdatingDialog", dialog);
    return dialog;
  }

  public Intent a(Context context, int i, String s)
  {
    Intent intent;
    // Codes 1 and 2 pass the tag built by b(context, s) to h.a, code 3 omits it, 42 uses the
    // no-argument form, and any other code returns null.
    switch (i)
    {
    case 1:
    case 2:
      intent = h.a("com.google.android.gms", b(context, s));
      break;
    case 3:
      intent = h.a("com.google.android.gms");
      break;
    case 42:
      intent = h.a();
      break;
    default:
      intent = null;
      break;
    }
    return intent;
  }

  public int a(Context context)
  {
    int i = b.a(context);
    // When b.b accepts the code returned by b.a, 18 is returned in its place.
    if (b.b(context, i))
      i = 18;
    return i;
  }
}

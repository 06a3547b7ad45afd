package com.solroria.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class EmailSender {

    /**
     * Offers the mail to the apps that can send it.
     *
     * @return <code>false</code> if no app can send it.
     */
    public static boolean sendEmail(Context context, String chooserTitle, String subject, String body, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        context.startActivity(Intent.createChooser(intent, chooserTitle));
        return true;
    }
}

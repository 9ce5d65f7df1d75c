/*
 * Builds a download dialog from the alertdialog_download layout, with a title, a size label, a red
 * progress bar and two image buttons. createDownloadDialog inflates the view, caches its children
 * in fields, and wraps the view in an AlertDialog kept for later dismissal. setTitle and setSize
 * write into the cached text views, so they work only after createDownloadDialog has run. Each
 * click on the control button flips a Boolean tag, swaps its image, and disables or re-enables the
 * close button, which dismisses the dialog.
 */
package com.fenlalix.boluoyouji.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.fenlalix.boluoyouji.R;

public class DownloadDialog {

    private Context context;
    /**
     * Set by createDownloadDialog; the close button's listener dismisses this instance.
     */
    private AlertDialog alertDialog;
    private TextView downloadTitle;
    private TextView downloadSize;
    private RoundCornerProgressBar roundCornerProgressBar;
    private ImageView downloadButton;
    private ImageView downloadCancelButton;

    public DownloadDialog(Context context){
        this.context = context;
    }
    public AlertDialog createDownloadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflateDialogView());

        alertDialog = builder.create();

        return alertDialog;
    }

    private View inflateDialogView() {

        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_download, null);

        downloadTitle = (TextView) view.findViewById(R.id.download_text);
        downloadSize = (TextView)view.findViewById(R.id.download_size);

        roundCornerProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.download_progressbar);
        roundCornerProgressBar.setProgressColor(Color.parseColor("#ed3b27"));
        // A max of 1 puts progress on a 0-to-1 scale, so 0.5 fills half the bar.
        roundCornerProgressBar.setMax(1);
        roundCornerProgressBar.setRadius(2);

        downloadButton = (ImageView)view.findViewById(R.id.download_control);
        // The tag holds the toggle state. It starts true, so the first click takes the branch that
        // disables the close button.
        downloadButton.setTag(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean control = (boolean)v.getTag();
                if (control)
                {
                    v.setTag(false);
                    ((ImageView)v).setImageResource(R.mipmap.download_cancel);

                    // While the tag is false, the close button ignores clicks and is dimmed to 60
                    // percent opacity. The else branch restores both.
                    downloadCancelButton.setClickable(false);
                    downloadCancelButton.setAlpha(0.6f);
                }
                else
                {
                    v.setTag(true);
                    ((ImageView)v).setImageResource(R.mipmap.download_button);

                    downloadCancelButton.setClickable(true);
                    downloadCancelButton.setAlpha(1f);
                }
            }
        });

        // This field is assigned after the control listener is attached. That listener reads it
        // only when clicked, and by then it is set.
        downloadCancelButton = (ImageView)view.findViewById(R.id.download_close);
        downloadCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            alertDialog.dismiss();
            }
        });

        return view;
    }

    public void setTitle(String title)
    {
        downloadTitle.setText(title);
    }

    public void setSize(String size)
    {
        downloadSize.setText(size);
    }
}

/*
 * Shows a borderless dialog with a banner image and a close button over the banner's right edge.
 * The constructor builds the whole view tree in code and tags each view with a fixed id. It
 * registers the dialog itself as the click listener for both clickable views. onClick then
 * branches on those ids: the close button only dismisses the dialog, while the banner opens
 * targetUrl with an ACTION_VIEW intent and then dismisses it. The close icon comes from the
 * embedded Base64 image, resized by the percentage in BannerManager._factor.
 */
package com.lanlelor.tcn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CustomDialog extends Dialog implements OnClickListener {
	
	/**
	 * Used only as the log tag for the click messages in onClick.
	 */
	private static final String TAG = "[com.lanlelor.tcn.BannerManager]";
	/**
	 * Base64 text of the close-button icon; the constructor decodes it into a bitmap each time a
	 * dialog is built.
	 */
	private static final String IMG = "iVBORw0KGgoAAAANSUhEUgAAACcAAAAnCAYAAACMo1E1AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDo0MkEzNTg4NDU0NEZFMjExOTEzRkZFRkY0M0E0RTk1QyIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDozNjg4MTgyRTQ4OTYxMUU0Qjc0QkE3RURBRkFFMUNENCIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDozNjg4MTgyRDQ4OTYxMUU0Qjc0QkE3RURBRkFFMUNENCIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjYyMzFGREUyRkIzRUU0MTFCNjI4QUNGNjMyNjU2Mzc4IiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjQwQTM1ODg0NTQ0RkUyMTE5MTNGRkVGRjQzQTRFOTVDIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+sZOVggAABx5JREFUeNrEWGtsHNUZPbM7O97Zh3dtx684CZVKoggEbSEVlAQb7AQJVa3EDyiFQFErlapIrRSVh/qj6p9KQW1ViR99pCKoCqSFSiC1P0AidhqbJKBCq1QtQoBKqnaxvbt2vO/deez0fJO18e7Mrr3IhCsdzeu79ztz7nfv/e5V/v3Sj9FaXvrzdICXh4lbif3ETkLB1hWH+C9xlpgjfnPk6dl6q5HSSo7EHuPlQeJaXLnyL+J3JPhTX3IkJcr8gbhHnrcNJPGZq8Yw0J+EHu6BomydcI7joFKtYWl5BRf/k0J2aWX10wvEvSQpykJdV+dZIaZpIdz4+WswMrztE5NJfjSihxEZG8FOYn4hi79deBuGYYowFnH/mnJU7XHeHw2FVIzv34feeBSWUYVRKsI2aqjb1pYTDARVBLUeaNEYVC2MfKGE2bNvwjRdX09QvSeDu6J2Dx+OEQM37bsO/clelJczqOYvwTYNOPX6J6KetCvtG+Wie431JpDojeN/qUX5vOv8n575rdqQcM/gtn4MD/ajkJl3ja9kMSol2JZJ/6MQHpns8h6+PizkpsRg544RFJfT7M6abwP5fAF1/m0sFoWqql0TsCwLxWKJ3Rlg2MS93+lX/O8iD5KTV5Mynx2Qu764TolL7khaj1wuj3++/Q6cxA5ow7vxQSqNhcW0x64TxP5iKuPWd+Jjbnvys6124j9JHo1yQCQYc0eGVaVB3TtTfjiPQ9/6EbZffb37rsYYmTlxlA4XMDw0uKFiC4sZhPrGcNcjj0LTY+671Lt/x6lnfoJr9u72jmTyaJQxUS54ud/LDFKnCYV8EWN7voDRz15L4rYLTddx8KEfIhgfcR231lkPl1hyO6a+8ThCYX2tje27r8eOvTdQvaKnjvBolGBg9c42TY/Mtm2jJxzhR6sJajCIgw8+BrV3GIvprH9XpoXYKKYe+AHUQNDTRo8eZfuW1yd5rE03H83adQ+ikTBS711ArZQD6lYTVJUEDx8hwSEsZrJN9RYzjC8hdv8R90da6xrlPLv2AiIR3devl5xPtwSUAKJaAKdP/gJmlV1gm00I0vHUfd+HGh9COrPk1pGrlhjF5Ne/x35RPHWE2PSJn0FXFQTZvp9fD7k6Gfuhvy8BY2UB08+2IxjA1L2PUMFBpLNLCCWGcfvXvtuGWAHTz7GdQpprdqKtT59ubT8VyOJfyy1i5uRTsEiQa1oT1KCCqbsfxujefZi8+9uMMXhsTCo28/unYOYzGOhLdvTn0631jhjgslbLpTH9/C+pYMlXwRsmvuyvWIWKPf8rGCQmy+NGvny61dkQfQ2CM388BqtSlGl9Q5jsypkXjsEoZN36m/HTtXKr6OPi7BJ88XgjBo22EMXEzigssV5s0z66irlWJEmwmsviH+en4VCddrhw9lXU8ku0j3XV/mpZW8HrXaRGK5zZI4kBXHfjzZcDvk353BdvwSVmOcsryy7BrnO+bpVb4YKt9/Zj4o6vct1zOirHQezaheN97g91q1xXMScOdDq67eCddFz3TBd+UAOOax+OJS4T/Dgxt9EIWmEaHelNYmLyEFeOujf4Ob289foszFrZ8y1IghNTh6ALQeZ0Wzpa82wwKsTGb3e7Esxa18NkJnHm1CtIXXyf15c5UVc8NhLcE7dNIhLrddvbktFaKFcQiScwPj6OQEDWPrMJBpU6c/oUKoUcYtxRlfI5Pr8K06h4bEXB8fEJl2ChVNl8zPmtcRZTJttRsP9LN9Ow7p35q2XMnjmNcjHHrZ7m1onyWiLR2b+cZhdXvCuJ4uDA/ltgQ3Hb39za6pMdGIaFEWa7mgw7NrweJrtubm6ORAqI9GhN9eS5SILy3apVPXVD9Do6PISaYW4uK/HPqxxuTNhg3W6Cyc3I3LnzKBWFmOpbN9ITQjGfx9zZcww5w9NGrVaDHCJslM/Z7WIuxPQiNb+IdJobGiaJghq7au7cG1QmD11TO85XOokXaCf2BhVcbWN+YR7z3PSEmCx0iDlbBlFKNrGm5VxOdVpKhATOnP8rtg8PuplHWrZtHFEusXVd0K7oIRKkgq/MzGKIe1LLsvEh9xaxsOZb3/pIuJSQe424r0JysZDXOMR4S+ghrFxahvyUxF/A/ePNL3dhBpnMX1mm89KVyYi2FkqtpWIpq6dtr4lWM3JXtAIdu0hlniZElS6ThFUojR+VdjrZCY9GmQk0TpfeLRsOSubHc7xVKNO/8GB5j3gucNdXpuT84bi8yVaDMOxPh6D4zVSDq6odP/L0bNXVkASf5OWkxOdCRUXZUq6sYvQnfhvj4ySJHW09PDwszzS4J1NV0RN0EFe5w+dVZvWtPhCWlcewFRSsIGq2sv5k83CnM2E5SHzgUzgTPiEHhk3nJj//5q3tktDvNE7Tb2oc9mhbeSTXmF/faJym/9rvNP3/AgwARVk7w1FQzd0AAAAASUVORK5CYII=";
	ImageView bannerView;
	ImageButton closeButton;
	/**
	 * Stored exactly as passed in and read only when the banner is tapped.
	 */
	String targetUrl;
	
	/**
	 * Failures while building the views, such as a close icon that scales to zero size, leave this
	 * constructor as exceptions.
	 */
	public CustomDialog(Context context, Bitmap image, String url) throws Exception {
		super(context);
		targetUrl = url;
		
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		RelativeLayout layout = new RelativeLayout(getContext());
		// The fixed ids 1, 2 and 3 let onClick tell the views apart and let the close button's
		// layout rule refer to the banner.
		layout.setId(1);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		
		bannerView = new ImageView(getContext());
		bannerView.setId(2);
		bannerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		bannerView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// CENTER draws the bitmap at its own size without scaling and crops it if the view is
		// smaller.
		bannerView.setScaleType(ImageView.ScaleType.CENTER);
		bannerView.setImageBitmap(image);
		bannerView.setPadding(0, 0, 0, 0);
		// Both clickable views share this dialog as their listener, so onClick has to branch on
		// the view id.
		bannerView.setOnClickListener(this);
		layout.addView(bannerView);
		
		closeButton = new ImageButton(getContext());
		closeButton.setId(3);
		RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Together these two rules pin the close button to the layout's right edge and to the
		// banner's right edge, so it sits on the banner's right side.
		closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, bannerView.getId());
		closeButton.setLayoutParams(closeButtonLayoutParams);
		closeButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		byte[] decodedBytes = Base64.decode(IMG, Base64.DEFAULT);      
		Bitmap img = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		// _factor is read as a percentage with integer division. A 40-pixel edge at factor 150
		// becomes 40*150/100 = 60, and at factor 33 becomes 1320/100 = 13. A result of 0 makes
		// createScaledBitmap throw IllegalArgumentException.
		int imgWidth = img.getWidth() * BannerManager._factor / 100;
		int imgHeight = img.getHeight() * BannerManager._factor / 100;
		Bitmap closeImage = Bitmap.createScaledBitmap(img, imgWidth, imgHeight, true);
		closeButton.setImageBitmap(closeImage);
		closeButton.setOnClickListener(this);
		layout.addView(closeButton);
		
		// Runs only after both children have been added to the layout.
		this.setContentView(layout);
	}

	@Override
	public void onClick(View view) {
		// Id 3 is the close button, and tapping it only closes the dialog.
		if (view.getId() == 3) {
			Log.d(TAG, "closeButton");
			this.dismiss();
		}
		else if(view.getId() == 2) {
			// Id 2 is the banner; any other id falls through both branches and is ignored.
			Log.d(TAG, "bannerView");
			// If no activity handles the intent, startActivity throws ActivityNotFoundException
			// and the dismiss below is never reached.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(targetUrl)));
			this.dismiss();
		}
	}
}

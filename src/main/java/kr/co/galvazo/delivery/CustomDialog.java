/*
 * Builds a non-cancelable dialog from R.layout.dialog with a title, an optional icon, either a
 * message or a caller-supplied content view, and one of four button rows. Callers chain Builder
 * setters, which only store text, listeners and styling, and then call create(). create() inflates
 * the layout, keeps one button row and empties the other three, wires each shown button to its
 * stored listener, and returns the dialog without showing it. The row is picked by which button
 * text was set, checked in this order: custom_Button1, fourthButton2, custom_Button2_1_1, then the
 * default positive/neutral/negative row. Two buttons also copy the price and installment fields
 * from the layout into static fields of GalvazoOrderActivity or MemberList before their listeners
 * run.
 */
package kr.co.galvazo.delivery;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adds no behaviour to Dialog. Instances are meant to come from Builder.create(), which supplies
 * the R.style.Dialog theme through the two-argument constructor.
 */
public class CustomDialog extends Dialog {
    
    /**
     * create() uses this form so that the window gets the R.style.Dialog theme. The one-argument
     * form below leaves the dialog with the context's default dialog theme.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
    
    
    public CustomDialog(Context context) {
        super(context);
    }
    
    /**
     * Collects every dialog setting in fields, and no view is touched until create(). Setters can
     * therefore be called in any order, and a later call to the same setter overwrites the earlier
     * value. Each button is a text and listener pair. A button counts as requested when its text
     * is non-null, whether or not a listener was given.
     */
    public static class Builder {
        /**
         * Resolves resource ids in the int setters and supplies the LayoutInflater in create(). It
         * also becomes the dialog's own context.
         */
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String neutralButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * When non-null, selects the five-button row in create(). Every other button setting is
         * then ignored.
         */
        private String custom_Button1Text;
        private String custom_Button2Text;
        private String custom_Button3Text;
        private String custom_Button4Text;
        private String custom_Button5Text;
        /**
         * Selects the two-button row, but only when both custom_Button1Text and fourthButton2Text
         * are null.
         */
        private String custom_Button2_1_1Text;
        private String custom_Button2_1_2Text;
        private String positiveButton2Text;
        private String neutralButton2Text;
        private String negativeButton2Text;
        /**
         * When non-null, and custom_Button1Text is null, selects the four-button row.
         */
        private String fourthButton2Text;
        private Drawable img_draw;
        /**
         * Zero, the default, means keep the layout's text size. create() applies only non-zero
         * values.
         */
        private float messageSize;
        /**
         * Zero means unset, so fully transparent black (color value 0) cannot be chosen as a
         * message color.
         */
        private int messageColor;
        /**
         * Painted on R.id.LayoutAll only when non-zero and only when a message is set. When a
         * content view is used instead, this value is ignored.
         */
        private int backcolor;
        /**
         * Prefills the price field of the five-button or two-button row, whichever create() picks.
         * It is dropped for the other two rows, and nothing is written when it is null.
         */
        private String price;
        /**
         * Written only together with price, and only when price is non-null. Setting an
         * installment alone has no visible effect.
         */
        private String installment;
    
        /**
         * A null listener leaves its button visible but with no click handler, so tapping it does
         * nothing.
         */
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener custom_Button1ClickListener;
        private DialogInterface.OnClickListener custom_Button2ClickListener;
        private DialogInterface.OnClickListener custom_Button3ClickListener;
        private DialogInterface.OnClickListener custom_Button4ClickListener;
        private DialogInterface.OnClickListener custom_Button5ClickListener;
        private DialogInterface.OnClickListener custom_Button2_1_1ClickListener;
        private DialogInterface.OnClickListener custom_Button2_1_2ClickListener;
        private DialogInterface.OnClickListener positiveButton2ClickListener;
        private DialogInterface.OnClickListener neutralButton2ClickListener;
        private DialogInterface.OnClickListener negativeButton2ClickListener;
        private DialogInterface.OnClickListener fourthButton2ClickListener;
        
        /**
         * The context must be able to provide resources and the layout inflater service, because
         * both are used later.
         */
        public Builder(Context context) {
            this.context = context;
        }
    
        /**
         * Set the Dialog message from String
         * @param message
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    
        /**
         * Set the Dialog message from resource
         * @param message
         */
        public Builder setMessage(int message) {
            // Context.getText returns a CharSequence, so this cast holds only when the resource
            // resolves to a plain String. The same holds for every int overload in this builder.
            this.message = (String) context.getText(message);
            return this;
        }
        
        /**
         * Passed to TextView.setTextSize(float), which reads the value as scaled pixels. A value
         * of 0 is treated as unset.
         */
        public Builder setMessageSize(float size){
        	this.messageSize = size;
        	return this;
        }

        /**
         * Expects an ARGB color int, not a color resource id.
         */
        public Builder setMessageColor(int color){
        	this.messageColor = color;
        	return this;
        }

		/**
		 * Kept as text and placed verbatim into an EditText; it is never parsed as a number here.
		 */
		public Builder setPrice(String price){
			this.price = price;
			return this;
		}
		public Builder setInstallment(String installment){
			this.installment = installment;
			return this;
		}
		
        public Builder setBackColor(int color){
        	this.backcolor = color;
        	return this;
        }
        
        
        
        /**
         * Set the Dialog title from resource
         * @param title
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }
    
        /**
         * Set the Dialog title from String
         * @param title
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(int icondrawable) {
            // Resolves the drawable right away, so the id must be valid when this setter is
            // called, not only by the time create() runs.
            img_draw = context.getResources().getDrawable(icondrawable); 
            return this;
        }

        /**
         * A null drawable makes create() hide the icon view with GONE instead of leaving it empty.
         */
        public Builder setIcon(Drawable icondrawable) {
            img_draw = icondrawable;
            return this;
        }
        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         * @param v
         */
        public Builder setContentView(View v) {
            // The view replaces all children of R.id.content and is added with WRAP_CONTENT for
            // both width and height.
            this.contentView = v;
            return this;
        }
        
        /**
         * Set the positive button resource and it's listener
         * @param positiveButtonText
         * @param listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            // The positive, neutral and negative buttons belong to the default row. That row is
            // used only when custom_Button1, fourthButton2 and custom_Button2_1_1 texts are all
            // null. A click here passes BUTTON_POSITIVE to the listener.
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }
        
        /**
         * Set the positive button text and it's listener
         * @param positiveButtonText
         * @param listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the neutral button resource and it's listener
         * @param neutralButtonText
         * @param listener
         */
        public Builder setNeutralButton(int neutralButtonText,
                DialogInterface.OnClickListener listener) {
            // A click passes BUTTON_NEUTRAL to the listener. The button appears only in the
            // default row.
            this.neutralButtonText = (String) context
                    .getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }
        
        /**
         * Set the neutral button text and it's listener
         * @param neutralButtonText
         * @param listener
         */
        public Builder setNeutralButton(String neutralButtonText,
                DialogInterface.OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }
        
        
        /**
         * Set the negative button resource and it's listener
         * @param negativeButtonText
         * @param listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            // A click passes BUTTON_NEGATIVE to the listener. The button appears only in the
            // default row.
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }
        
        /**
         * Set the negative button text and it's listener
         * @param negativeButtonText
         * @param listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }
        
        
	        public Builder setCustom_Button2_1_1(int custom_Button2_1_1, 
	                DialogInterface.OnClickListener listener) {
	            // Setting this text selects the two-button row, unless custom_Button1 or
	            // fourthButton2 text is also set. Its click first copies R.id.price2_1_1 and
	            // R.id.installment2_1_1 into MemberList, then calls the listener with
	            // BUTTON_POSITIVE.
	            this.custom_Button2_1_1Text = (String) context.getText(custom_Button2_1_1);
	            this.custom_Button2_1_1ClickListener = listener;
	            return this;
	        }
	        
	        public Builder setCustom_Button2_1_1(String custom_Button2_1_1, 
	                DialogInterface.OnClickListener listener) {
	            this.custom_Button2_1_1Text = custom_Button2_1_1;
	            this.custom_Button2_1_1ClickListener = listener;
	            return this;
	        }

	        public Builder setCustom_Button2_1_2(int custom_Button2_1_2, 
	                DialogInterface.OnClickListener listener) {
	            // Shown only in the two-button row. Setting this button alone does not select that
	            // row, because only custom_Button2_1_1 text does; without it, the default row is
	            // built and this button is ignored.
	            this.custom_Button2_1_2Text = (String) context.getText(custom_Button2_1_2);
	            this.custom_Button2_1_2ClickListener = listener;
	            return this;
	        }
	        
	        public Builder setCustom_Button2_1_2(String custom_Button2_1_2, 
	                DialogInterface.OnClickListener listener) {
	            this.custom_Button2_1_2Text = custom_Button2_1_2;
	            this.custom_Button2_1_2ClickListener = listener;
	            return this;
	        }
        
        
        /**
         * Set the positive button resource and it's listener
         * @param positiveButton2Text
         * @param listener
         */
        public Builder setPositiveButton2(int positiveButton2Text,
                DialogInterface.OnClickListener listener) {
            // The positive, neutral and negative "2" buttons are shown only in the four-button
            // row. Without fourthButton2 text that row is never built, so these settings are
            // ignored.
            this.positiveButton2Text = (String) context
                    .getText(positiveButton2Text);
            this.positiveButton2ClickListener = listener;
            return this;
        }
        
        /**
         * Set the positive button text and it's listener
         * @param positiveButton2Text
         * @param listener
         */
        public Builder setPositiveButton2(String positiveButton2Text,
                DialogInterface.OnClickListener listener) {
            this.positiveButton2Text = positiveButton2Text;
            this.positiveButton2ClickListener = listener;
            return this;
        }

        /**
         * Set the neutral button resource and it's listener
         * @param neutralButton2Text
         * @param listener
         */
        public Builder setNeutralButton2(int neutralButton2Text,
                DialogInterface.OnClickListener listener) {
            // A click passes BUTTON_NEUTRAL to the listener.
            this.neutralButton2Text = (String) context
                    .getText(neutralButton2Text);
            this.neutralButton2ClickListener = listener;
            return this;
        }
        
        /**
         * Set the neutral button text and it's listener
         * @param neutralButton2Text
         * @param listener
         */
        public Builder setNeutralButton2(String neutralButton2Text,
                DialogInterface.OnClickListener listener) {
            this.neutralButton2Text = neutralButton2Text;
            this.neutralButton2ClickListener = listener;
            return this;
        }
        
        
        /**
         * Set the negative button resource and it's listener
         * @param negativeButton2Text
         * @param listener
         */
        public Builder setNegativeButton2(int negativeButton2Text,
                DialogInterface.OnClickListener listener) {
            // A click passes BUTTON_NEGATIVE, the same value that fourthButton2 passes. A listener
            // shared by both buttons cannot tell them apart from the which argument.
            this.negativeButton2Text = (String) context
                    .getText(negativeButton2Text);
            this.negativeButton2ClickListener = listener;
            return this;
        }
        
        /**
         * Set the negative button text and it's listener
         * @param negativeButton2Text
         * @param listener
         */
        public Builder setNegativeButton2(String negativeButton2Text,
                DialogInterface.OnClickListener listener) {
            this.negativeButton2Text = negativeButton2Text;
            this.negativeButton2ClickListener = listener;
            return this;
        }
        
        /**
         * Set the fourth button resource and it's listener
         * @param fourthButton2Text
         * @param listener
         */
        public Builder setFourthButton2(int fourthButton2Text,
                DialogInterface.OnClickListener listener) {
            // Setting this text is what selects the four-button row, provided custom_Button1 text
            // is null.
            this.fourthButton2Text = (String) context
                    .getText(fourthButton2Text);
            this.fourthButton2ClickListener = listener;
            return this;
        }
        
        /**
         * Set the fourth button text and it's listener
         * @param fourthButton2Text
         * @param listener
         */
        public Builder setFourthButton2(String fourthButton2Text,
                DialogInterface.OnClickListener listener) {
            this.fourthButton2Text = fourthButton2Text;
            this.fourthButton2ClickListener = listener;
            return this;
        }
                
        /**
         * Set the first button resource and it's listener
         * @param custom_Button1Text
         * @param listener
         */
        public Builder setCustom_Button1(int custom_Button1Text,
                DialogInterface.OnClickListener listener) {
            // Setting this text selects the five-button row, which takes precedence over every
            // other row. Like all five custom buttons, its click passes BUTTON_POSITIVE to the
            // listener.
            this.custom_Button1Text = (String) context
                    .getText(custom_Button1Text);
            this.custom_Button1ClickListener = listener;
            return this;
        }
        
        /**
         * Set the first button text and it's listener
         * @param custom_Button1Text
         * @param listener
         */
        public Builder setCustom_Button1(String custom_Button1Text,
                DialogInterface.OnClickListener listener) {
            this.custom_Button1Text = custom_Button1Text;
            this.custom_Button1ClickListener = listener;
            return this;
        }
        
        /**
         * Set the second button resource and it's listener
         * @param custom_Button2Text
         * @param listener
         */
        public Builder setCustom_Button2(int custom_Button2Text,
                DialogInterface.OnClickListener listener) {
            // Shown only in the five-button row, so it is ignored unless custom_Button1 text is
            // also set.
            this.custom_Button2Text = (String) context
                    .getText(custom_Button2Text);
            this.custom_Button2ClickListener = listener;
            return this;
        }

        /**
         * Set the second button text and it's listener
         * @param custom_Button2Text
         * @param listener
         */
        public Builder setCustom_Button2(String custom_Button2Text,
                DialogInterface.OnClickListener listener) {
            this.custom_Button2Text = custom_Button2Text;
            this.custom_Button2ClickListener = listener;
            return this;
        }
        
        /**
         * Set the third button resource and it's listener
         * @param custom_Button3Text
         * @param listener
         */
        public Builder setCustom_Button3(int custom_Button3Text,
                DialogInterface.OnClickListener listener) {
            // Shown only in the five-button row. A missing text hides just this button, not the
            // row.
            this.custom_Button3Text = (String) context
                    .getText(custom_Button3Text);
            this.custom_Button3ClickListener = listener;
            return this;
        }
        
        /**
         * Set the third button text and it's listener
         * @param custom_Button3Text
         * @param listener
         */
        public Builder setCustom_Button3(String custom_Button3Text,
                DialogInterface.OnClickListener listener) {
            this.custom_Button3Text = custom_Button3Text;
            this.custom_Button3ClickListener = listener;
            return this;
        }
        
        /**
         * Set the fourth button resource and it's listener
         * @param custom_Button4Text
         * @param listener
         */
        public Builder setCustom_Button4(int custom_Button4Text,
                DialogInterface.OnClickListener listener) {
            // A click copies the price and installment fields into GalvazoOrderActivity before the
            // listener runs.
            this.custom_Button4Text = (String) context
                    .getText(custom_Button4Text);
            this.custom_Button4ClickListener = listener;
            return this;
        }
        
        /**
         * Set the fourth button text and it's listener
         * @param custom_Button4Text
         * @param listener
         */
        public Builder setCustom_Button4(String custom_Button4Text,
                DialogInterface.OnClickListener listener) {
            this.custom_Button4Text = custom_Button4Text;
            this.custom_Button4ClickListener = listener;
            return this;
        }
        
        /**
         * Set the fifth button resource and it's listener
         * @param custom_Button5Text
         * @param listener
         */
        public Builder setCustom_Button5(int custom_Button5Text,
                DialogInterface.OnClickListener listener) {
            // Shown only in the five-button row, and ignored unless custom_Button1 text is set.
            this.custom_Button5Text = (String) context
                    .getText(custom_Button5Text);
            this.custom_Button5ClickListener = listener;
            return this;
        }
        
        /**
         * Set the fifth button text and it's listener
         * @param custom_Button5Text
         * @param listener
         */
        public Builder setCustom_Button5(String custom_Button5Text,
                DialogInterface.OnClickListener listener) {
            this.custom_Button5Text = custom_Button5Text;
            this.custom_Button5ClickListener = listener;
            return this;
        }
        
        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // Inflates a fresh layout on every call. The returned dialog is not shown, so the
            // caller must call show() on it.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflated without a parent, so the LayoutParams passed to addContentView decide the
            // size: full width, with height wrapping the content.
            final View layout = inflater.inflate(R.layout.dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title	
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // With an icon the image view shows it. Without one the view is set to GONE, so it
            // takes no space.
            if(img_draw != null){
            	((ImageView) layout.findViewById(R.id.imgImage)).setImageDrawable(img_draw);
            }else{
            	layout.findViewById(R.id.imgImage).setVisibility(View.GONE);
            }
            // set the confirm button
            dialog.setCancelable(false);
			// Each branch empties the three LinearLayout button groups it does not use and keeps
			// only its own. Because setCancelable(false) above blocks the back key and outside
			// touches, and no handler in this method calls dismiss, each listener must dismiss the
			// dialog itself or it stays open.
			if (custom_Button1Text != null)
			{
				((LinearLayout) layout.findViewById(R.id.button2_1)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.button3)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.button4)).removeAllViews();

				if (custom_Button1Text != null) {
					((Button) layout.findViewById(R.id.custom_Button1)).setText(custom_Button1Text);
					// Without a listener the button keeps its text but does nothing when tapped.
					if (custom_Button1ClickListener != null) {
						((Button) layout.findViewById(R.id.custom_Button1))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										custom_Button1ClickListener
												.onClick(dialog,
														DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					layout.findViewById(R.id.custom_Button1).setVisibility(View.GONE);
				}

				if (custom_Button2Text != null) {
					((Button) layout.findViewById(R.id.custom_Button2)).setText(custom_Button2Text);
					// All five custom buttons pass the same BUTTON_POSITIVE value. A listener
					// shared between them cannot tell which one was tapped.
					if (custom_Button2ClickListener != null) {
						((Button) layout.findViewById(R.id.custom_Button2))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										custom_Button2ClickListener
												.onClick(dialog,
														DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					layout.findViewById(R.id.custom_Button2).setVisibility(View.GONE);
				}

				if (custom_Button3Text != null) {
					((Button) layout.findViewById(R.id.custom_Button3)).setText(custom_Button3Text);
					if (custom_Button3ClickListener != null) {
						((Button) layout.findViewById(R.id.custom_Button3))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										custom_Button3ClickListener
												.onClick(dialog,
														DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					layout.findViewById(R.id.custom_Button3).setVisibility(View.GONE);
				}
				if (custom_Button4Text != null) {
					((Button) layout.findViewById(R.id.custom_Button4)).setText(custom_Button4Text);
					if (custom_Button4ClickListener != null) {
						((Button) layout.findViewById(R.id.custom_Button4))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										// The fields are read at click time, so edits the user
										// made after the dialog opened are captured. If either
										// lookup or cast throws, both statics fall back to "0" and
										// "". This can overwrite a price that had already been
										// read successfully.
										try {
											GalvazoOrderActivity.card_Price = ((EditText) layout.findViewById(R.id.price)).getText().toString();
											GalvazoOrderActivity.card_Installment = ((EditText) layout.findViewById(R.id.installment)).getText().toString();
										} catch (Exception ea) {
											GalvazoOrderActivity.card_Price = "0";
											GalvazoOrderActivity.card_Installment = "";
										}

										custom_Button4ClickListener
												.onClick(dialog,
														DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					layout.findViewById(R.id.custom_Button4).setVisibility(View.GONE);
				}

				if (custom_Button5Text != null) {
					((Button) layout.findViewById(R.id.custom_Button5)).setText(custom_Button5Text);
					if (custom_Button5ClickListener != null) {
						((Button) layout.findViewById(R.id.custom_Button5))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										custom_Button5ClickListener.onClick(
												dialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					layout.findViewById(R.id.custom_Button5).setVisibility(View.GONE);
				}

			} else {
				// Four-button row: keeps the button4 group and empties the button2_1, button3 and
				// button5 groups.
				if (fourthButton2Text != null) {
					((LinearLayout) layout.findViewById(R.id.button2_1)).removeAllViews();
					((LinearLayout) layout.findViewById(R.id.button3)).removeAllViews();
					((LinearLayout) layout.findViewById(R.id.button5)).removeAllViews();
					if (positiveButton2Text != null) {
						((Button) layout.findViewById(R.id.positiveButton2)).setText(positiveButton2Text);
						if (positiveButton2ClickListener != null) {
							((Button) layout.findViewById(R.id.positiveButton2))
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											positiveButton2ClickListener.onClick(dialog,
													DialogInterface.BUTTON_POSITIVE);
										}
									});
						}
					} else {
						// A null text hides only this button. The other buttons in the row are set
						// up independently.
						layout.findViewById(R.id.positiveButton2).setVisibility(View.GONE);
					}
					if (neutralButton2Text != null) {
						((Button) layout.findViewById(R.id.neutralButton2)).setText(neutralButton2Text);
						if (neutralButton2ClickListener != null) {
							((Button) layout.findViewById(R.id.neutralButton2))
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											neutralButton2ClickListener.onClick(dialog,
													DialogInterface.BUTTON_NEUTRAL);
										}
									});
						}
					} else {
						layout.findViewById(R.id.neutralButton2).setVisibility(View.GONE);
					}
					if (negativeButton2Text != null) {
						((Button) layout.findViewById(R.id.negativeButton2)).setText(negativeButton2Text);
						if (negativeButton2ClickListener != null) {
							((Button) layout.findViewById(R.id.negativeButton2))
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											negativeButton2ClickListener
													.onClick(dialog,
															DialogInterface.BUTTON_NEGATIVE);
										}
									});
						}
					} else {
						layout.findViewById(R.id.negativeButton2).setVisibility(View.GONE);
					}
					if (fourthButton2Text != null) {
						((Button) layout.findViewById(R.id.fourthButton2)).setText(fourthButton2Text);
						if (fourthButton2ClickListener != null) {
							((Button) layout.findViewById(R.id.fourthButton2))
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											fourthButton2ClickListener.onClick(
													dialog,
													DialogInterface.BUTTON_NEGATIVE);
										}
									});
						}
					} else {
						layout.findViewById(R.id.fourthButton2).setVisibility(View.GONE);
					}
				}  else {
					// Two-button row: reached only when custom_Button1 and fourthButton2 texts are
					// both null.
					if (custom_Button2_1_1Text != null) {
						((LinearLayout) layout.findViewById(R.id.button3)).removeAllViews();
						((LinearLayout) layout.findViewById(R.id.button4)).removeAllViews();
						((LinearLayout) layout.findViewById(R.id.button5)).removeAllViews();
						if (custom_Button2_1_1Text != null) {
							((Button) layout.findViewById(R.id.custom_Button2_1_1)).setText(custom_Button2_1_1Text);
							if (custom_Button2_1_1ClickListener != null) {
								((Button) layout.findViewById(R.id.custom_Button2_1_1))
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												try
												{
													// Same capture-with-fallback as the five-button
													// row's fourth button, but it reads the price2_1_1
													// and installment2_1_1 fields and writes them into
													// MemberList.
													MemberList.card_Price = ((EditText) layout.findViewById(R.id.price2_1_1)).getText().toString();
													MemberList.card_Installment = ((EditText) layout.findViewById(R.id.installment2_1_1)).getText().toString();
												}catch(Exception ea)
												{
													MemberList.card_Price = "0";
													MemberList.card_Installment = "";
												}
												// Called after the statics are written, so the
												// listener can read MemberList.card_Price and
												// card_Installment.
												custom_Button2_1_1ClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
											}
										});
							}
						} else {
							layout.findViewById(R.id.custom_Button2_1_1).setVisibility(View.GONE);
						}
						if (custom_Button2_1_2Text != null) {
							((Button) layout.findViewById(R.id.custom_Button2_1_2)).setText(custom_Button2_1_2Text);
							if (custom_Button2_1_2ClickListener != null) {
								((Button) layout.findViewById(R.id.custom_Button2_1_2))
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												custom_Button2_1_2ClickListener
												.onClick(
														dialog,
														DialogInterface.BUTTON_POSITIVE);
											}
										});
							}
						} else {
							layout.findViewById(R.id.custom_Button2_1_2).setVisibility(View.GONE);
						}
					} else { 					
						((LinearLayout) layout.findViewById(R.id.button2_1)).removeAllViews();
						((LinearLayout) layout.findViewById(R.id.button4)).removeAllViews();	
						((LinearLayout) layout.findViewById(R.id.button5)).removeAllViews();
						// Default row: keeps the button3 group. If no button setter was called at
						// all, all three buttons are hidden; with setCancelable(false), such a
						// dialog shows no way to close it.
						if (positiveButtonText != null) {
							((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
							if (positiveButtonClickListener != null) {
								((Button) layout.findViewById(R.id.positiveButton))
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												positiveButtonClickListener.onClick(dialog,
														DialogInterface.BUTTON_POSITIVE);
											}
										});
							}
						} else {
							// if no confirm button just set the visibility to GONE
							layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
						}
						if (neutralButtonText != null) {
							((Button) layout.findViewById(R.id.neutralButton)).setText(neutralButtonText);
							if (neutralButtonClickListener != null) {
								((Button) layout.findViewById(R.id.neutralButton))
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												neutralButtonClickListener.onClick(dialog,
														DialogInterface.BUTTON_NEUTRAL);
											}
										});
							}
						} else {
							layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);
						}
						if (negativeButtonText != null) {
							((Button) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
							if (negativeButtonClickListener != null) {
								((Button) layout.findViewById(R.id.negativeButton))
										.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												negativeButtonClickListener
														.onClick(dialog,
																DialogInterface.BUTTON_NEGATIVE);
											}
										});
							}
						} else {
							layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
						}
					} 
				} 
			}
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
                // Size, color and background are applied only in this message branch, and only
                // when non-zero. For example, setMessageSize(18f) resizes the text, while leaving
                // it at 0f keeps the layout's size.
                if(messageSize != 0f)
                {
                	((TextView) layout.findViewById(R.id.message)).setTextSize(messageSize);
                }
                if(messageColor != 0)
                {
                	((TextView) layout.findViewById(R.id.message)).setTextColor(messageColor);
                }
                // The background applies to the whole R.id.LayoutAll container, not just the
                // message text.
                if(backcolor != 0)
                {
                	((LinearLayout) layout.findViewById(R.id.LayoutAll)).setBackgroundColor(backcolor);
                }
                
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }

			// This prefill repeats the row choice made above. With custom_Button1 text set, the
			// five-button price and installment fields are filled. Otherwise the two-button fields
			// are filled only when that row was built. For example, setPrice("15000"),
			// setInstallment("3") and setCustom_Button2_1_1 fill price2_1_1 with 15000 and
			// installment2_1_1 with 3. In the four-button and default rows the values are dropped.
			if(price != null) {
				if(custom_Button1Text != null) {
					((EditText) layout.findViewById(R.id.price)).setText(price);
					((EditText) layout.findViewById(R.id.installment)).setText(installment);
				}else if(fourthButton2Text == null && custom_Button2_1_1Text != null) {
					((EditText) layout.findViewById(R.id.price2_1_1)).setText(price);
					((EditText) layout.findViewById(R.id.installment2_1_1)).setText(installment);
				}
			}

            // Runs after all buttons, text and fields are configured. Its argument is the same
            // view tree that addContentView attached earlier.
            dialog.setContentView(layout);

            return dialog;
        }
    }
}

/*
 * Edits the text of a reference text control in a modal dialog anchored at the bottom of the
 * screen, and writes the result back when the dialog closes. showDialog does the setup in order:
 * it turns off activity panning, builds and shows the dialog, sets window layout and listeners,
 * then copies the input type, transformation, length limit and starting text from the MgTextBox
 * that getMgTextBoxFromRefControl resolves. The IME Done action and the back key both dismiss the
 * dialog. The dismiss listener calls updateRefControl, which copies the text back and fires
 * CTRL_MODIFY if it differs from originalValue, then turns panning back on after a short delay.
 * The fields keyboardAlreadyRaisedOnce, originalValue and storageAttribute carry state from
 * showDialog into these listeners.
 */
package com.quavatia.custom.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.unipaas.gui.low.LgText;
import com.torrazo.unipaas.gui.low.TextBoxHandler;
import com.torrazo.unipaas.management.gui.DisplayConvertor;
import com.torrazo.unipaas.management.gui.MgControlBase;
import com.torrazo.unipaas.management.gui.PIC;
import com.torrazo.unipaas.management.gui.PropInterface;
import com.torrazo.util.MgUtil;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;
import com.torrazo.util.UtilStrByteMode;
import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.R;

import java.util.Locale;

public class EditDialogManager
{
   Activity activity;
   private Object referenceControl;
   private Dialog dialog;
   EditText dialogTextBox;
   /**
    * Reset by initializeMembers on every showDialog, so the focus listener forces the soft
    * keyboard up only on the first focus gain of each dialog.
    */
   boolean keyboardAlreadyRaisedOnce;
   /**
    * Text shown when the dialog opened, in the dialog's own format (numeric values without
    * thousands separators and with '.' as decimal), so updateRefControl can compare like with
    * like.
    */
   String originalValue;
   StorageAttribute storageAttribute;
   /**
    * Delay before SOFT_INPUT_ADJUST_PAN is restored, so the change is applied after the dismiss
    * listener has returned rather than inside it.
    */
   private final int ENABLE_ACTIVITY_PANNING_RUNNABLE_TIMEOUT_MS = 200;

   //
   // enable activity panning runnable
   //
   private Runnable enableActivityPanningRunnable = new Runnable()
   {
      @Override
      public void run()
      {
         enableActivityPanning();
      }
   };

   public EditDialogManager(Object referenceControl)
   {
      // Captures the window that is active at construction; the dialog and both soft-input mode
      // changes later target this activity, even if another window becomes active afterwards.
      activity = GlobalClass.GetApp().ActiveWindow;
      this.referenceControl = referenceControl;
   }

   /**
    * Replaces the control that the next showDialog edits; it may be an LgText wrapping an
    * MgTextBox, or the MgTextBox itself.
    */
   public void setReferenceTextCtrl(Object referenceControl)
   {
      this.referenceControl = referenceControl;
   }

   public void showDialog(StorageAttribute dataType) throws Exception
   {
      initializeMembers();
      storageAttribute = dataType;
      
      // On API 11 and above the activity is switched to SOFT_INPUT_ADJUST_NOTHING while the dialog
      // is open; the dismiss listener restores panning.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
      {
         disableActivityPanning();
      }	

      // create dialog
      dialog = createDialog();

      // Touches outside the dialog and the default back handling do not cancel it; the key
      // listener set in setDialogProperties dismisses it on back instead.
      dialog.setCancelable(false);

      // show the dialog
      dialog.show();

      // initialize references to dialog controls
      dialogTextBox = (EditText)dialog.findViewById(R.id.editDialog_editText);

      // handle dialog initialization
      setDialogProperties();

      // Must come after dialogTextBox is looked up, since it configures that EditText and attaches
      // its listeners.
      syncMgTextBoxToDialogTextBox(dataType);
   }

   private void initializeMembers()
   {
      keyboardAlreadyRaisedOnce = false;
   }

   private Dialog createDialog()
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      LayoutInflater inflater = activity.getLayoutInflater();
      // Inflated with no parent; the AlertDialog supplies the container for the view.
      builder.setView(inflater.inflate(R.layout.edit_dialog, null));
      return builder.create();
   }

   /**
    * Chooses a base input type from the storage type, then adds the transformation, the multi-line
    * flag, the starting text, the length filter and the focus and editor listeners. Storage types
    * not listed in the switch keep the EditText's existing input type.
    */
   private void syncMgTextBoxToDialogTextBox(StorageAttribute dataType) throws Exception
   {
      switch (dataType)
      {
      // Text types get a plain text keyboard; in a Japanese default locale the IME mode comes from
      // the control property, or from its PIC when the property is 0.
      case ALPHA:
      case UNICODE:
         dialogTextBox.setInputType(InputType.TYPE_CLASS_TEXT);
         if (UtilStrByteMode.isLocaleDefLangJPN())
         {
            MgControlBase control = (MgControlBase)MgUtil.getMgControl(getMgTextBoxFromRefControl()); // from mg control get to mg controlbase
            int imeMode = control.getProp(PropInterface.PROP_TYPE_IME_MODE).getValueInt();
            if (imeMode == 0)
            {
               PIC pic = control.getPIC();
               imeMode = pic.getImeMode();
            }
            // these IME modes use a visible-password text field
            if (imeMode == 8 || imeMode == 15)
            {
               dialogTextBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
         }
         break;

      case NUMERIC:
         dialogTextBox.setInputType(InputType.TYPE_CLASS_NUMBER |
               InputType.TYPE_NUMBER_FLAG_SIGNED |
               InputType.TYPE_NUMBER_FLAG_DECIMAL);
         break;

      case DATE:
      case TIME:
         dialogTextBox.setInputType(InputType.TYPE_CLASS_DATETIME);
         break;
      }

      // set dialog text box properties to match the MgTextBox

      // set password/text transformation
      dialogTextBox.setTransformationMethod(getMgTextBoxFromRefControl().getTransformationMethod());

      // The multi-line flag is OR'd onto whichever input class the switch chose.
      if (!getMgTextBoxFromRefControl().SingleLine())
      {
         dialogTextBox.setInputType(dialogTextBox.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
      }

      //get and display the value of MgTextBox
      String text = getMgTextBoxFromRefControl().getText().toString();
      if (dataType == StorageAttribute.NUMERIC)
      {
         // Example: with '.' as thousands separator and ',' as decimal, "1.234,5" becomes "1234,5"
         // and then "1234.5", which the decimal number keyboard accepts.
         text = text.replace(String.valueOf(Manager.getEnvironment().GetThousands()), ""); //remove thousands separator
         if(Manager.getEnvironment().GetDecimal() != '.') //convert decimal from current locale to en-US locale
            text = text.replace(Manager.getEnvironment().GetDecimal(), '.');
      }
      else
      {
         MgControlBase control  = (MgControlBase)MgUtil.getMgControl(getMgTextBoxFromRefControl());
         // The picture string holds only the mask length, for example "10", formatted with
         // Locale.US to keep ASCII digits. The display text then depends on length and data type,
         // not on the control's own picture.
         PIC picturePattern = new PIC(String.format(Locale.US, "%d", control.getPIC().getMaskLength()), dataType, 0);
         text = DisplayConvertor.getInstance().mg2disp(getMgTextBoxFromRefControl().getText().toString(), null, picturePattern, false, 0, false);
      }
      dialogTextBox.append(text);

      // Stored after the conversion above, so a value the user leaves unchanged compares equal in
      // updateRefControl.
      originalValue = text;

      // The length filter is set after the text is appended, so it limits later edits but does not
      // cut the starting text.
      syncPictureSize();

      // setting control focus and managing soft keyboard raise
      dialogTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
         @Override
         public void onFocusChange(View v, boolean hasFocus)
         {
            if (hasFocus && !keyboardAlreadyRaisedOnce)
            {
               GuiUtils.forceRaiseKeyboard(dialogTextBox);
               keyboardAlreadyRaisedOnce = true;	
            }
         }
      });

      dialogTextBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {     
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
         {
            // Done lowers the keyboard and dismisses the dialog, which triggers the write-back in
            // the dismiss listener. Returning false lets the default editor action handling run as
            // well.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
               GuiUtils.forceLowerKeyboard(dialogTextBox);
               // dismiss the dialog
               dialog.dismiss();
            }
            return false;
         }
      });
   }

   /**
    * Makes the dialog window full width at the bottom, and registers the two listeners that end
    * the edit.
    */
   private void setDialogProperties()
   {
      dialog.getWindow().setGravity(Gravity.BOTTOM);
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      Window window = dialog.getWindow();
      // Copies the current attributes first, so only width and height change and the window's
      // other settings are kept.
      lp.copyFrom(window.getAttributes());
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(lp);

      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
         @Override
         public void onDismiss(DialogInterface dialogInterface)
         {
            // Runs on every dismissal, whether from Done or from back, so the reference control is
            // updated on either path.
            updateRefControl(); //update MgTextBox's text

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            {
               // enable activity panning on dialog dismiss, after a small time delay.
               Handler myHandler = new Handler();
               // The Handler is bound to the thread running the dismiss listener, and the runnable
               // later calls enableActivityPanning on that thread.
               myHandler.postDelayed(enableActivityPanningRunnable, ENABLE_ACTIVITY_PANNING_RUNNABLE_TIMEOUT_MS);
            }	
         }
      });

      dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
      {
         public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
         {
            if (keyCode == KeyEvent.KEYCODE_BACK) { //dismiss dialog on back key press
               dialog.dismiss(); //updateRefControl() will be called by OnDismissListener
            }
            return false;
         }
      });
   }
   /**
    * Replaces any existing input filters with one length filter equal to the control's mask
    * length; for example, a mask length of 5 allows at most 5 characters.
    */
   private void syncPictureSize()
   {
      MgControlBase control = (MgControlBase)MgUtil.getMgControl(getMgTextBoxFromRefControl());
      PIC picturePattern = control.getPIC();
      int pictureSize = picturePattern.getMaskLength();
      InputFilter[] filters = new InputFilter[1];
      filters[0] = new InputFilter.LengthFilter(pictureSize);
      dialogTextBox.setFilters(filters);
   }
   
   @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
   private void disableActivityPanning()
   {
      activity.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
   }

   @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
   private void enableActivityPanning()
   {
      activity.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
   }
   
   /**
    * Unwraps an LgText to its editor control, otherwise casts the reference directly; a reference
    * of any other type fails the cast.
    */
   private MgTextBox getMgTextBoxFromRefControl()
   {
      return (referenceControl instanceof LgText ? ((MgTextBox)((LgText) referenceControl).getEditorControl()) : (MgTextBox) referenceControl);
   }
   
   /**
    * Converts the decimal back to the locale's character only after the comparison. Example:
    * opened with "1234.5" and closed with "1234.50" under a ',' decimal gives changed true and
    * writes "1234,50".
    */
   private void updateRefControl()
   {
      // updating referenced MgTextBox text from dialog EditText text
      String newValue = dialogTextBox.getText().toString();
      // compared in the dialog's own format, before the decimal goes back to the locale's
      boolean changed = !originalValue.equals(newValue);
      if(storageAttribute == StorageAttribute.NUMERIC && Manager.getEnvironment().GetDecimal() != '.')
      {
         newValue = newValue.replace('.',Manager.getEnvironment().GetDecimal());
      }
      // An LgText wrapper gets the text too, and then its inner MgTextBox is also updated below.
      if(referenceControl instanceof LgText)
         ((LgText) referenceControl).Text(newValue);

      if (getMgTextBoxFromRefControl() != null)
         getMgTextBoxFromRefControl().setText(newValue);

      // Fires the modify handler only when the dialog text differs from the starting text.
      if (changed) // new and old texts non equal
      {
         // activate the change handler method (since the control has modified)
         TextBoxHandler.getInstance().handleEvent(HandlerBase.EventType.CTRL_MODIFY, getMgTextBoxFromRefControl(), null);
      }
   }
}

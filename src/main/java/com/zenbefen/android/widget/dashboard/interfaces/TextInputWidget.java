/*
 * Binds a TextInput model to an edit field and sends the entered text when the user submits it
 * from the keyboard. An EditorActionListener created in initViews holds the model and project id
 * set by each onBind, plus the event listener given to setEventListener. On submit it stores the
 * text in the model, issues a WriteValueAction when the model's pin is not empty, and hides the
 * soft keyboard. releaseViews detaches and clears it.
 */
package com.zenbefen.android.widget.dashboard.interfaces;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.interfaces.TextInput;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.dashboard.action.BaseWidget;
import com.zenbefen.android.widget.dashboard.action.WidgetEventListener;
import com.zenbefen.android.widget.themed.FontSizeDependentEditText;

public class TextInputWidget extends BaseWidget {

	/**
	 * Keeps one length limit: the first LengthFilter in the returned array is replaced in place
	 * and the method stops; otherwise the filters are copied into an array one longer with the new
	 * filter last, e.g. [A, B] becomes [A, B, length].
	 */
	private static void setMaxLength(EditText editText, int maxLength) {
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);

		InputFilter[] filters = editText.getFilters();
		if (filters != null) {
			for (int i = 0; i < filters.length; i++) {
				if (filters[i] instanceof InputFilter.LengthFilter) {
					filters[i] = lengthFilter;
					return;
				}
			}
			InputFilter[] newFilters = new InputFilter[filters.length + 1];
			System.arraycopy(filters, 0, newFilters, 0, filters.length);
			newFilters[newFilters.length - 1] = lengthFilter;

			editText.setFilters(newFilters);
		} else {
			editText.setFilters(new InputFilter[] {lengthFilter});
		}
	}

	private static class EditorActionListener implements TextView.OnEditorActionListener {

		private WidgetEventListener listener;
		private TextInput input;
		private int projectId;

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false leaves the action to default handling when no model is targeted, as
			// after releaseViews.
			if (input == null) {
				return false;
			}

			// The hardware Enter key reports both key-down and key-up. Only key-down submits.
			if (actionId == EditorInfo.IME_NULL && event != null
					&& event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}

			if (actionId == EditorInfo.IME_ACTION_SEND
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_NULL) {
				String inputValue = v.getText().toString();

				// The model is updated before any write, so its value matches the text even when
				// no action is sent.
				input.setValue(inputValue);

				if (input.isPinNotEmpty()) {
					if (listener != null) {
						listener.onServerAction(WriteValueAction.obtain(input, inputValue, projectId));
					}
				}

				// The keyboard is hidden after any submit, whether or not a write was sent.
				InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return true;
			}
			// Other IME actions, such as next, are not consumed.
			return false;
		}

		public void clear() {
			this.input = null;
		}

		public void setActionListener(WidgetEventListener listener) {
			this.listener = listener;
		}

		public void setTarget(int projectId, TextInput input) {
			this.projectId = projectId;
			this.input = input;
		}
	}

	private FontSizeDependentEditText textInput;
	private EditorActionListener listener;

	public TextInputWidget() {
		super(LayoutIds.control_text_input);
	}

	@Override
	public void onBind(View view, Project project, Widget widget) {
		updateTitle(view, widget);

		final TextInput input = (TextInput) widget;
		// The target is reset on every bind, so a submit always writes to the model and project
		// currently shown.
		listener.setTarget(project.getId(), input);

		textInput.setTextColor(input.getColor());
		textInput.setHint(TextUtils.isEmpty(input.getHint()) ?
						textInput.getResources().getString(StringIds.hint_input_hint) :
						input.getHint()
		);
		// The limit is set before the text, so the value set below goes through the new length
		// filter.
		setMaxLength(textInput, input.getLimit());

		textInput.setText(input.getValue());

		FontSize fontSize = input.getFontSize();
		// Font size is reapplied only when it changed.
		if (textInput.getFontSize() != fontSize) {
			textInput.setFontSize(fontSize);
		}
	}

	@Override
	protected void applyWidgetStyle(Context context, View view, ThemesManager themesManager, AppTheme appTheme, Widget widget) {
		// A missing widget-specific input style falls back to the shared input field settings.
		InputField inputField = appTheme.widget.textInput == null ? appTheme.widgetSettings.inputField : appTheme.widget.textInput;
		textInput.applyInputField(appTheme, inputField);
		TextInput input = (TextInput) widget;
		textInput.setFontSize(input.getFontSize());
	}

	@Override
	protected void initViews(Context context, View widgetView, Project project, Widget widget) {
		textInput = widgetView.findViewById(ViewIds.input);
		this.listener = new EditorActionListener();
		// One listener serves this view for its lifetime; only its target and event listener
		// change.
		textInput.setOnEditorActionListener(listener);
	}

	@Override
	protected void releaseViews(View widget) {
		textInput.setOnEditorActionListener(null);
		listener.clear();
		listener = null;
		textInput = null;
	}

	@Override
	public void setEventListener(View view, WidgetEventListener eventListener) {
		super.setEventListener(view, eventListener);
		// Needs initViews to have run, since the editor listener is created there.
		listener.setActionListener(eventListener);
	}
}

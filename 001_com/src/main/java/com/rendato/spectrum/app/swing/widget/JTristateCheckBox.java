package com.rendato.spectrum.app.swing.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A check box with a third, partly selected state (a parent whose children are only partly
 * checked) and two locked states. A click moves NOT_SELECTED and PARTIAL_SELECTED to SELECTED and
 * SELECTED to NOT_SELECTED; the two disabled states do not react to clicks. Only a click fires an
 * item event; setState does not.
 */
public class JTristateCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	/**
	 * The states of the box. intValue is the int form kept beside the state in the models.
	 */
	public enum State {
		NOT_SELECTED(0), SELECTED(1), PARTIAL_SELECTED(2), DISABLED_SELECTED(3), DISABLED_NOT_SELECTED(4);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int intValue() {
			return value;
		}
	}

	public static final State NOT_SELECTED = State.NOT_SELECTED;
	public static final State SELECTED = State.SELECTED;
	public static final State PARTIAL_SELECTED = State.PARTIAL_SELECTED;
	public static final State DISABLED_SELECTED = State.DISABLED_SELECTED;
	public static final State DISABLED_NOT_SELECTED = State.DISABLED_NOT_SELECTED;

	public JTristateCheckBox() {
		super();
		setModel(new TristateModel());
		setIcon(new TristateIcon());
	}

	public State getState() {
		return ((TristateModel) getModel()).state;
	}

	public void setState(State state) {
		((TristateModel) getModel()).state = (state == null) ? NOT_SELECTED : state;
		getModel().setArmed(false);
		getModel().setPressed(false);
		fireStateChanged();
		repaint();
	}

	/**
	 * Keeps the State. isSelected and isEnabled follow it, so the look and feel paints the
	 * selected and locked states; the toggle of a click comes in through setSelected.
	 */
	private class TristateModel extends JToggleButton.ToggleButtonModel {
		private static final long serialVersionUID = 1L;

		private State state = State.NOT_SELECTED;

		public boolean isSelected() {
			return state == State.SELECTED || state == State.DISABLED_SELECTED;
		}

		public boolean isEnabled() {
			return super.isEnabled() && state != State.DISABLED_SELECTED && state != State.DISABLED_NOT_SELECTED;
		}

		public void setSelected(boolean b) {
			if (state == State.DISABLED_SELECTED || state == State.DISABLED_NOT_SELECTED) {
				return;
			}
			State next = b ? State.SELECTED : State.NOT_SELECTED;
			if (next == state) {
				return;
			}
			state = next;
			fireStateChanged();
			fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
					next == State.SELECTED ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		}
	}

	/**
	 * The look and feel's check box icon, with a filled square over it for PARTIAL_SELECTED.
	 */
	private class TristateIcon implements Icon {
		private Icon base() {
			return UIManager.getIcon("CheckBox.icon");
		}

		public int getIconWidth() {
			return base().getIconWidth();
		}

		public int getIconHeight() {
			return base().getIconHeight();
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			base().paintIcon(c, g, x, y);
			if (getState() == PARTIAL_SELECTED) {
				int w = getIconWidth();
				int h = getIconHeight();
				Color old = g.getColor();
				g.setColor(getModel().isEnabled() ? getForeground() : Color.GRAY);
				g.fillRect(x + w / 4 + 1, y + h / 4 + 1, w / 2 - 1, h / 2 - 1);
				g.setColor(old);
			}
		}
	}
}

/*
 * Builds a small dialog from the message bundle: a title, three text rows and a close button. Once
 * everything is added it is packed and centred on its owner. The close button is the root pane's
 * default button, so Enter disposes the dialog like a click does.
 */
package renvotra;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the program's name, version and description, and closes on its button.
 */
public class RenvoTraAboutDialog extends JDialog {

	public RenvoTraAboutDialog(Frame pa_tParent, boolean pa_bModal) {

		super(pa_tParent, pa_bModal);

		ResourceBundle lc_tMessages = ResourceBundle.getBundle("renvotra/resources/RenvoTraMessages");
		// One column of three rows with 8 pixels between them, one row for each message below.
		// Each key must exist in the bundle, or getString throws MissingResourceException while
		// the dialog is built.
		JPanel lc_tTextPanel = new JPanel(new GridLayout(3, 1, 0, 8));
		JButton lc_tCloseButton = new JButton(lc_tMessages.getString("aboutDialog.close"));

		setTitle(lc_tMessages.getString("aboutDialog.title"));

		lc_tTextPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		lc_tTextPanel.add(new JLabel(lc_tMessages.getString("aboutDialog.name")));
		lc_tTextPanel.add(new JLabel(lc_tMessages.getString("aboutDialog.version")));
		lc_tTextPanel.add(new JLabel(lc_tMessages.getString("aboutDialog.description")));

		lc_tCloseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent pa_tEvent) {

				dispose();

			}

		});

		getContentPane().add(lc_tTextPanel, BorderLayout.CENTER);
		getContentPane().add(lc_tCloseButton, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(lc_tCloseButton);

		// pack has to come after all components are added and before setLocationRelativeTo, which
		// centres by the dialog's current size.
		pack();
		setLocationRelativeTo(pa_tParent);

	}

}

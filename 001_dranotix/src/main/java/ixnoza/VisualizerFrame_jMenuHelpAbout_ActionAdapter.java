/*
 * Forwards each action event it receives to the VisualizerFrame given at construction, by calling
 * that frame's jMenuHelpAbout_actionPerformed with the same unchanged event.
 */
package ixnoza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VisualizerFrame_jMenuHelpAbout_ActionAdapter
    implements ActionListener
{
    VisualizerFrame adaptee;

    VisualizerFrame_jMenuHelpAbout_ActionAdapter(VisualizerFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jMenuHelpAbout_actionPerformed(e);
    }
}

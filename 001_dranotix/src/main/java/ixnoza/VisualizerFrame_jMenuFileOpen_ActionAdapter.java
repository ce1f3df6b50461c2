/*
 * Forwards each action event it receives to the VisualizerFrame given at construction, by calling
 * that frame's jMenuFileOpen_actionPerformed with the same event.
 */
package ixnoza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VisualizerFrame_jMenuFileOpen_ActionAdapter
    implements ActionListener
{
    VisualizerFrame adaptee;

    VisualizerFrame_jMenuFileOpen_ActionAdapter(VisualizerFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jMenuFileOpen_actionPerformed(e);
    }
}

/*
 * Loads the background image named by an image-setting command on a worker thread, stores it in
 * the command as a TSEImage, then runs the command on the Swing event thread. If no image comes
 * back, the task logs the failure and drops the command without running it. In both cases the
 * command reference is cleared once the task has finished with it.
 */
package com.ca.sam.client.topology.tsgraph;

import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.topology.util.TopoResources;
import com.tomsawyer.graphicaldrawing.awt.TSEImage;

import java.awt.Image;

import javax.swing.SwingUtilities;

class GraphImageSetTask implements ThreadTask {
    // ref to command
    ExSetImageCommand cmd;

    // ctor
    GraphImageSetTask(ExSetImageCommand cmd) {
        this.cmd = cmd;
    }


    // performTask()
    public void performTask() {
        // get app/domain
        long ldomain = cmd.graph.getDataModel().getDomainID();

        // get TS image
        Image img =  TopoResources.getBgImage(ldomain, cmd.newImageName, cmd.graph.getCanvas());
        if (null == img) {
            ErrorLog.log("Failed to obtain bytes for image.  image=" + cmd.newImageName);
            cmd = null;
            return;
        }
        
        // cache TS image
        cmd.newImage = new TSEImage(img);
        
        // do command
        SwingUtilities.invokeLater(new Runnable()  {
            public void run() {
                try {
                    cmd.exDoAction();
                }
                catch (Throwable ex) {
                    ErrorLog.log("Failed to execute ExSetImageCommand.  image=" + cmd.newImageName);
                }
                cmd = null;
            }
        });
    }


    public String getName() {
        return (this.getClass().getSimpleName());
    }

};

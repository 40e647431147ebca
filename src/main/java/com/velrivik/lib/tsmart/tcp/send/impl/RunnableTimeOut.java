/*
 * Scans the wait map once and expires each command whose age since its create time exceeds its
 * timeout. Each expired command is removed, given result 260, and reported as TYPE_TIMEOUT, and
 * the manager is then told the scan is over.
 */
package com.velrivik.lib.tsmart.tcp.send.impl;

import com.velrivik.lib.tsmart.interfaces.ICommand;
import com.velrivik.lib.tsmart.tcp.CommandFactory;
import com.velrivik.lib.tsmart.tcp.EventType;
import com.velrivik.lib.tsmart.tcp.send.ICommandManager;

import java.util.Iterator;
import java.util.Map;

public class RunnableTimeOut implements Runnable {

    public RunnableTimeOut() {
    }

    @Override
    public void run() {
        if (getWaitCommands() != null) {
            Iterator<Map.Entry<String, ICommand>> entries = getWaitCommands().entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, ICommand> command = entries.next();
                // The check is strictly greater than the timeout. For example, with a create time
                // of 1000 and a timeout of 5000, the command expires at 6001 but not at 6000.
                if (System.currentTimeMillis() - command.getValue().getCreateTime() > command.getValue().getRequestConfig().getTimeout()) {
                    // Removing through the iterator lets the map shrink during the loop without a
                    // ConcurrentModificationException.
                    entries.remove();
                    command.getValue().setSendResult(260);
                    getCommandManager().onCommandSend(command.getValue(), EventType.TYPE_TIMEOUT);
                }
            }
            getCommandManager().onTimeoutCheckOver();
        }
    }

    private Map<String, ICommand> getWaitCommands() {
        return getCommandManager().getWaitCommands();
    }

    private ICommandManager getCommandManager() {
        return CommandFactory.getCommandManager();
    }
}

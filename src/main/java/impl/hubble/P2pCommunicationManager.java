/*
 * Routes device command strings and talkback audio through one replaceable P2P handler held by a
 * process-wide instance. Callers run init() once and then use getInstance(). updateP2pCommHandler
 * swaps the handler under the write lock, while every send and availability check holds the read
 * lock, so a swap waits until in-flight sends finish. With no handler set, sends log and return
 * null or do nothing. Exceptions are printed, never thrown to the caller.
 */
package impl.hubble;

import android.util.Log;

import base.hubble.ServerDeviceCommand;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class P2pCommunicationManager {
    private static P2pCommunicationManager sP2pCommunicationManager = null;
    private IP2pCommunicationHandler mP2pCommunicationHandler = null;
    /**
     * Read locks let several sends run at once; the write lock is exclusive and used only to
     * replace the handler.
     */
    private ReentrantReadWriteLock mRwl = new ReentrantReadWriteLock();

    /**
     * Creates the shared instance if it does not exist yet
     */
    public static void init() {
        if (sP2pCommunicationManager == null) {
            sP2pCommunicationManager = new P2pCommunicationManager();
        }
    }

    /**
     * Returns null until init() has been called.
     */
    public static synchronized P2pCommunicationManager getInstance() {
        return sP2pCommunicationManager;
    }

    public void updateP2pCommHandler(IP2pCommunicationHandler p2pCommunicationHandler) {
        mRwl.writeLock().lock();

        try {
            // Passing null turns P2P off; later sends log a failure and return null.
            mP2pCommunicationHandler = p2pCommunicationHandler;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            mRwl.writeLock().unlock();
        }

    }

    public boolean isP2pCommunicationAvailable() {
        boolean isP2pAvailable = false;

        mRwl.readLock().lock();

        try {
            isP2pAvailable = mP2pCommunicationHandler != null;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            mRwl.readLock().unlock();
        }

        return isP2pAvailable;
    }

    /**
     * Returns null when no handler is set or anything throws; a null command makes
     * command.getCommand() throw NullPointerException, which the catch swallows.
     */
    public String sendCommand(ServerDeviceCommand command) {
        String cmdResponse = null;

        mRwl.readLock().lock();

        try {
            if (mP2pCommunicationHandler != null) {
                String p2pCommand = addPrefixToCommand(command.getCommand());
                Log.d("mbp", "Send command via p2p: " + p2pCommand);

                cmdResponse = mP2pCommunicationHandler.sendCommand(p2pCommand);

                Log.d("mbp", "Send command via p2p, res: " + cmdResponse);
            }
            else {
                Log.d("mbp", "sendCommand failed: invalid p2p communication handler");
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            mRwl.readLock().unlock();
        }

        return cmdResponse;
    }

    public String sendCommand(String command) {
        String cmdResponse = null;

        // A null command skips the lock entirely and returns null.
        if (command != null) {
            mRwl.readLock().lock();

            try {
                if (mP2pCommunicationHandler != null) {
                    String p2pCommand = addPrefixToCommand(command);
                    Log.d("mbp", "Send command via p2p: " + p2pCommand);

                    cmdResponse = mP2pCommunicationHandler.sendCommand(p2pCommand);

                    Log.d("mbp", "Send command via p2p, res: " + cmdResponse);
                }
                else {
                    Log.d("mbp", "sendCommand failed: invalid p2p communication handler");
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                mRwl.readLock().unlock();
            }
        }

        return cmdResponse;
    }

    /**
     * Gives no result, so a missing handler or a thrown exception is seen only in the log.
     */
    public void sendTalkbackData(byte[] talkbackData, int offset, int length) {
        mRwl.readLock().lock();

        try {
            if (mP2pCommunicationHandler != null) {
                mP2pCommunicationHandler.sendTalkbackData(talkbackData, offset, length);
            }
            else {
                Log.d("mbp", "sendTalkbackData failed: invalid p2p communication handler");
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            mRwl.readLock().unlock();
        }
    }

    /**
     * Example: "value_x" becomes "action=command&command=value_x", while an already prefixed
     * string is kept as is, so the prefix never doubles; null gives an empty string, which callers
     * still pass to the handler.
     */
    private String addPrefixToCommand(String command) {
        String newCommand = "";

        if (command != null) {
            if (command.startsWith("action=command&command=")) {
                newCommand = command;
            }
            else {
                newCommand = "action=command&command=" + command;
            }
        }

        return newCommand;
    }
}

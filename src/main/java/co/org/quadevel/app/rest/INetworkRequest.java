/*
 * Declares one callback that implementers receive, passing a message type as a string.
 */
package co.org.quadevel.app.rest;

public interface INetworkRequest
{

    public void notifyMessage(String typeMessage);

}

package ejbapp;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The shop bean's remote business interface. */
public interface Shop extends Remote {

    String order(String id) throws RemoteException;

    String cancel(String id) throws RemoteException;
}

package ejbapp;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * An EJB server app, run with the agent attached: exports the shop bean through an RMI registry
 * on the port given as the first argument, under the name "shop", until stopped.
 */
public class ShopServer {

    /** Held, so that the exported bean is not collected while only the registry's stub names it. */
    private static ShopBean bean;

    public static void main(String[] args) throws RemoteException {
        start(Integer.parseInt(args[0]));
        System.out.println("Serving shop on port " + args[0]);
    }

    /** The registry the bean is bound in. */
    public static Registry start(int port) throws RemoteException {
        Registry registry = LocateRegistry.createRegistry(port);
        bean = new ShopBean();
        registry.rebind("shop", UnicastRemoteObject.exportObject(bean, 0));
        return registry;
    }
}

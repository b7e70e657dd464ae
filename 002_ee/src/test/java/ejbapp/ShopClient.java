package ejbapp;

import com.fenvetra.ee.agent.appagent.kernel.AgentDelegateFactory;
import com.fenvetra.ee.apm.appagent.api.ITransactionDemarcator;

import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * An EJB client app, run with the agent attached: inside the business transaction "checkout" it
 * calls two methods of the shop bean on the registry at localhost and the port given as the first
 * argument; then one outside any transaction; then it looks up a name that is not bound.
 */
public class ShopClient {

    public static void main(String[] args) throws Exception {
        Registry registry = LocateRegistry.getRegistry("localhost", Integer.parseInt(args[0]));
        Shop shop = (Shop) registry.lookup("shop");
        ITransactionDemarcator demarcator = AgentDelegateFactory.getAgentDelegate();
        demarcator.beginOriginatingTransactionAndAddCurrentThread("checkout", null);
        System.out.println(shop.order("o-1"));
        System.out.println(shop.cancel("o-1"));
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();
        System.out.println(shop.order("o-2"));
        demarcator.beginOriginatingTransactionAndAddCurrentThread("browse", null);
        try {
            registry.lookup("missing");
        } catch (NotBoundException e) {
            System.out.println("not bound: " + e.getMessage());
        }
        demarcator.endOriginatingTransactionAndRemoveCurrentThread();
    }
}

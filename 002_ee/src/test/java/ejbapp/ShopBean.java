package ejbapp;

import jakarta.ejb.Stateless;

/** A stateless session bean, exported through the JDK's RMI. */
@Stateless(name = "ShopBean")
public class ShopBean implements Shop {

    public String order(String id) {
        return "ordered " + id;
    }

    public String cancel(String id) {
        return "cancelled " + id;
    }
}

package pojoapp;

/**
 * An application's order service, outside the agent's packages so that the agent instruments it.
 */
public class Orders {

    public String place(Order order, String coupon) {
        return order.getCustomer().getName() + " ordered with " + coupon;
    }

    public static class Order {
        private final Customer customer;

        public Order(Customer customer) {
            this.customer = customer;
        }

        public Customer getCustomer() {
            return customer;
        }
    }

    public static class Customer {
        private final String name;

        public Customer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

package com.calrerix.BigSchedules.entities.analytics;

import com.calrerix.BigSchedules.entities.suggestion.City;

import java.util.List;

/**
 * The analytics subscriptions of a user, each a port pair in a named group.
 */
public class Subscriptions {
    private List<SubscriptionResult> result;

    public List<SubscriptionResult> getResult() {
        return result;
    }

    /**
     * Sorts by origin name, then destination name, ignoring case; a missing name sorts as "".
     */
    public static class SubscriptionResult implements Comparable<SubscriptionResult> {
        private City destination;
        private String groupName;
        private City origin;

        @Override
        public int compareTo(SubscriptionResult another) {
            int result = nameOf(origin).compareToIgnoreCase(nameOf(another.origin));
            return result != 0 ? result : nameOf(destination).compareToIgnoreCase(nameOf(another.destination));
        }

        public City getDestination() {
            return destination;
        }

        public String getGroupName() {
            return groupName;
        }

        public City getOrigin() {
            return origin;
        }

        private static String nameOf(City city) {
            return city != null && city.getName() != null ? city.getName() : "";
        }
    }
}

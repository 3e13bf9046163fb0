/*
 * Carries two boolean flags that start false and change only through their setters or by direct
 * access, which the package-private fields allow within this package.
 */
package com.lanlator.restaurant.entity;

public class ThirdPartBean {

    boolean isDistributedToLalaMove = false;
    boolean isDistributedToMilkRun = false;

    public boolean isDistributedToLalaMove() {
        return isDistributedToLalaMove;
    }

    public void setDistributedToLalaMove(boolean distributedToLalaMove) {
        isDistributedToLalaMove = distributedToLalaMove;
    }

    public boolean isDistributedToMilkRun() {
        return isDistributedToMilkRun;
    }

    public void setDistributedToMilkRun(boolean distributedToMilkRun) {
        isDistributedToMilkRun = distributedToMilkRun;
    }
}

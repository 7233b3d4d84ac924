/*
 * Keeps one instance of each of the five service implementations (user, Ue, pay, order and upload)
 * in static final fields and hands them out through static getters. Every caller gets the same
 * object, so any state held inside a service is shared across the whole app.
 */
package com.dalbetia.rkserverapi;

import com.dalbetia.rkserverapi.service.OrderService;
import com.dalbetia.rkserverapi.service.OrderServiceImpl;
import com.dalbetia.rkserverapi.service.PayService;
import com.dalbetia.rkserverapi.service.PayServiceImpl;
import com.dalbetia.rkserverapi.service.UeService;
import com.dalbetia.rkserverapi.service.UeServiceImpl;
import com.dalbetia.rkserverapi.service.UploadService;
import com.dalbetia.rkserverapi.service.UploadServiceImpl;
import com.dalbetia.rkserverapi.service.UserService;
import com.dalbetia.rkserverapi.service.UserServiceImpl;

/**
 * The services of the library, one shared instance each.
 */
public class RKServices {

    /**
     * The fields are created eagerly, in declaration order, when RKServices is first loaded. A
     * constructor that throws here makes the whole class fail to initialize.
     */
    private static final UserService userService = new UserServiceImpl();
    private static final UeService ueService = new UeServiceImpl();
    private static final PayService payService = new PayServiceImpl();
    private static final OrderService orderService = new OrderServiceImpl();
    private static final UploadService uploadService = new UploadServiceImpl();

    public static UserService getUserService() {
        return userService;
    }

    public static UeService getUeService() {
        return ueService;
    }

    public static PayService getPayService() {
        return payService;
    }

    public static OrderService getOrderService() {
        return orderService;
    }

    public static UploadService getUploadService() {
        return uploadService;
    }
}

package com.hp.mx.core.taskmanager;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/**
 * Object to hold the group information.
 */
public class GroupsWithOperations {

        /**
         * Starts empty with room for 10 and is never filled here, so getList gives an empty
         * enumeration.
         */
        Array list = new Array(10);
        Array difference;
        
        /** placeholder for building the group list; currently does nothing */
        public void buildList(){

        }

        /**
         * Get the group list.
         * @return Enumeration over the elements of the group list.
         */
        public Enumeration getList(){
            return list.elements();
        }

        
        /**
         * Returns null, since difference is never assigned here.
         */
        public Array getDifferences(){
            return difference;
        }

}

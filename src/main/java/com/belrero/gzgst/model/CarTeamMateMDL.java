package com.belrero.gzgst.model;

public class CarTeamMateMDL implements java.io.Serializable {
}

package com.pelvara.oa;

public class PelvaraOAApplication {
}

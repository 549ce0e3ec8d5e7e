package br.org.drarodor.protesteagora.rest;

/**
 * Each subclass does its whole HTTP call synchronously inside run(), so the caller decides which
 * thread it blocks.
 */
public abstract class AsyncRequest implements Runnable {

}

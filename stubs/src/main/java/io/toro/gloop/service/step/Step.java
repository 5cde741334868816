/* Replacement of the Gloop runtime's Step, written from the plug-in's calls: what a step's parent can be (a step or a GloopService). */
package io.toro.gloop.service.step;

public interface Step {
}
